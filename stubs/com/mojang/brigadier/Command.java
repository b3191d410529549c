package com.mojang.brigadier;

import java.util.List;

/** Stand-in for Brigadier's Command: what a command node runs, given the source and the arguments typed. */
public interface Command<S> {
    int run(S source, List<String> arguments);
}
