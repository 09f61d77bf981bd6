// Stand-in for JDA 3's RestAction: queue() and complete() carry the action out at once.
package net.dv8tion.jda.core.requests;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class RestAction<T> {

	private final Supplier<T> action;

	public RestAction(Supplier<T> action) {
		this.action = action;
	}

	public static RestAction<Void> of(Runnable action) {
		return new RestAction<>(() -> {
			action.run();
			return null;
		});
	}

	public void queue() {
		action.get();
	}

	public void queue(Consumer<? super T> success) {
		success.accept(action.get());
	}

	public T complete() {
		return action.get();
	}
}
