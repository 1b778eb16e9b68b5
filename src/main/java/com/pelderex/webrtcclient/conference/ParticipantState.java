package com.pelderex.webrtcclient.conference;

import java.io.Serializable;

/**
 * Holds one participant's display name, selection flag and id, plus whether they were in the
 * conference from the start or joined later. It is Serializable, so every field must stay
 * serializable.
 */
public class ParticipantState implements Serializable {

    private String name = "";
    private boolean selected = false;
    private String id = "";

    //  加入类型 类型value rtExisted：会议创建时就存在 rtAdded：会议进行过程中新加入
    public enum JoinKind {rtExisted, rtAdded}

    /**
     * A participant counts as present at creation unless setJoinKind is called.
     */
    private JoinKind joinType = JoinKind.rtExisted;

    public ParticipantState() {
    }

    public ParticipantState(String _name, boolean _selected) {
        setName(_name);
        setSelected(_selected);
    }


    public String getName() {
        return name;
    }

    public void setJoinKind(JoinKind _kind){
        joinType = _kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setId(String id) {
        this.id = id;
    }


    public boolean isSelected() {
        return selected;
    }

    public String getId() { return id; }

    public JoinKind getJoinType(){
        return joinType;
    }
}
