/*
 * Declares an empty public class with no fields or methods.
 */
package melveno.discord.hook.commands;

public class Help {
}
