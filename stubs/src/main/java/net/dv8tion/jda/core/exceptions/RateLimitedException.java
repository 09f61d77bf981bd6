// Stand-in for JDA 3's RateLimitedException; the stand-in has no rate limits.
package net.dv8tion.jda.core.exceptions;

public class RateLimitedException extends Exception {
}
