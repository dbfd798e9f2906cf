/*
 * Stand-in for com.xively.client.model.Unit of the IoT feed-service Java client library: the unit
 * of a datastream, a label and a symbol (set by XivelyChannelsUploaderFluffer, stored by
 * LocalStore).
 */
package com.xively.client.model;

public class Unit implements DomainObject {
	String label;
	String symbol;

	public Unit() {
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
}
