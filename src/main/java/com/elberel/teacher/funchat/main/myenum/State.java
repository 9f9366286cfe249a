package com.elberel.teacher.funchat.main.myenum;

/**
 * The teacher's online state, as the server's is_online value.
 */
public enum State {

	OFF_LINE("离线", 0);

	private String description;
	private int state;

	State(String description, int state) {
		this.description = description;
		this.state = state;
	}

	public int getState() {
		return state;
	}

	@Override
	public String toString() {
		return "state == " + state + " | " + description;
	}
}
