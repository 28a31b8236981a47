// Stand-in for the Getui push SDK's pass-through message (the project reads none of its members).
package com.igexin.sdk.message;

public class GTTransmitMessage {
}
