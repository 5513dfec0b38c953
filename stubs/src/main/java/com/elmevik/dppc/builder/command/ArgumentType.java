// Stand-in for the core library's ArgumentType: STRING one word, INTEGER a whole number, STRING_ARRAY the rest of the line.
package com.elmevik.dppc.builder.command;

public enum ArgumentType { STRING, INTEGER, STRING_ARRAY }
