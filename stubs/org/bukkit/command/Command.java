// Stand-in for the Bukkit API's Command: the command that a plug-in's onCommand receives.
package org.bukkit.command;

public class Command {
}
