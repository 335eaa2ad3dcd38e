/*
 * Lists the kinds of catalogue item; MyContent reads the kind by its exact constant name.
 */
package info.matalascanas.ninja.addon.companion.datamodel;

public enum MyContentFormat {
    MCADDON, MCPACK, MCWORLD, SKIN, ROBLOX, VIDEOCALL
}
