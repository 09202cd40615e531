// Stand-in for Minecraft's RelativeMovement: teleport coordinates taken as relative (none here).
package net.minecraft.world.entity;

public enum RelativeMovement { X, Y, Z, Y_ROT, X_ROT }
