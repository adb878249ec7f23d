package com.dalvaza.sxi.schema.visitor;

import com.dalvaza.sxi.schema.ast.Schema;

import java.io.PrintStream;

/**
 * Writes a {@link Schema} to a stream in some format.
 */
public abstract class Visitor {
	public void setStream(final PrintStream out) {
		this.out = out;
	}

	public abstract void visitSchema(final Schema schema);

	/**
	 * Name of the format, as given on the command line.
	 */
	public abstract String getName();

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Defaults to System.out; call setStream before visitSchema to write elsewhere.
	 */
	protected PrintStream out = System.out;
}
