// Stand-in for JDA 3's HierarchyException.
package net.dv8tion.jda.core.exceptions;

public class HierarchyException extends RuntimeException {

	public HierarchyException(String reason) {
		super(reason);
	}
}
