// Stand-in for the host (Brigadier): a text that command errors and suggestion tooltips carry.
package com.mojang.brigadier;

public interface Message { String getString(); }
