// Stand-in for the core library's ArgumentIndex: ARG_0 is the first word after the subcommand.
package com.elmevik.dppc.builder.command;

public enum ArgumentIndex { ARG_0, ARG_1, ARG_2 }
