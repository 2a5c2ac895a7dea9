/**
 * Counts the games started: state 7778 raises count at each new game.
 */
public final class Counter {
	int count;
}
