/*
 * Plain generic holder of two values in public, mutable fields.
 */
package ru.pelronex.cap.web.service;

public class Pair<A, B> {
	public A fst;
	public B snd;

	public Pair(A fst, B snd) {
		this.fst = fst;
		this.snd = snd;
	}
}
