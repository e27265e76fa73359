package com.ixnovik.wrapper;

/**
 * A command that a Form holds in its command list.
 */
public class Command {
}
