// Stand-in for the Easemob chat SDK's com.easemob.chat.EMContact (a chat contact: user name and
// nick), the superclass of the app's carbusiness.User.
package com.easemob.chat;

public class EMContact {

	protected String username;
	protected String nick;

	public EMContact() {
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
