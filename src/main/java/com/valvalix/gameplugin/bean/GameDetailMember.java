/*
 * Pairs two GameDetailMemberInfo values, memberRights and noMemberRights, as a serializable bean
 * nested in GameDetail; both start null and each setter simply replaces its reference.
 */
package com.valvalix.gameplugin.bean;

import java.io.Serializable;

public class GameDetailMember implements Serializable {

    private static final long serialVersionUID = 1L;

    private GameDetailMemberInfo memberRights,noMemberRights;

	public GameDetailMemberInfo getMemberRights() {
		return memberRights;
	}

	public void setMemberRights(GameDetailMemberInfo memberRights) {
		this.memberRights = memberRights;
	}

	public GameDetailMemberInfo getNoMemberRights() {
		return noMemberRights;
	}

	public void setNoMemberRights(GameDetailMemberInfo noMemberRights) {
		this.noMemberRights = noMemberRights;
	} 
    
}
