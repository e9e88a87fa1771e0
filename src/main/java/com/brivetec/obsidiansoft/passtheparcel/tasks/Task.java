/*
 * Holds one task's name and its row id, which TaskDatabase sets after an insert or a read.
 */
package com.brivetec.obsidiansoft.passtheparcel.tasks;

/**
 * A task from the user's list. -1 marks a task that TaskDatabase has not stored; a blank Task has
 * no name.
 */
public class Task {

    private long id = -1;
    private String name;

    public Task() {
    }

    public Task(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
