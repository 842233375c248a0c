package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for Brigadier's argument type; the stand-in's only type reads the rest of the line. */
public interface ArgumentType<T> {
    T parse(String rest) throws CommandSyntaxException;
}
