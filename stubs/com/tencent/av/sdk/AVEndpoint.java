/*
 * Stand-in for the Tencent AV SDK (com.tencent.av.sdk), which can't be had here. Only the types
 * that the SDK's Java files in src/main/java/com/tencent/av/sdk build on; their native halves are
 * not here either.
 */
package com.tencent.av.sdk;

/** One participant of a room. */
public class AVEndpoint {
}
