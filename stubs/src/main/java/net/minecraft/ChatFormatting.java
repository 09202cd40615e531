// Stand-in for Minecraft's ChatFormatting: text colours (ignored by the console).
package net.minecraft;

public enum ChatFormatting { RED, GREEN, YELLOW, GRAY }
