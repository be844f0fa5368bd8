// Stand-in for Minecraft's unsigned command packet, client to server (class_7472).
package net.minecraft;

public record class_7472(String comp_808) {
}
