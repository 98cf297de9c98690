package com.example.xender.bean;

/**
 * An image taking part in a share animation. The adapters only keep and compare these entries.
 */
public class AnimImage {
}
