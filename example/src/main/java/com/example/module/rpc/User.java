/*
 * A bean that UserResource binds from request parameters. Bean Validation requires a non-blank
 * name and an age of at least 0, while note has no constraint and is the field the output-filter
 * tests echo back.
 */
package com.example.module.rpc;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

/**
 * A user, bound from request parameters and validated.
 */
public class User {
    @NotBlank
    private String name;

    /**
     * This is a primitive, so a request without age leaves it at 0, as the echo_trimmed test
     * expects.
     */
    @Min(0)
    private int    age;

    private String note;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
