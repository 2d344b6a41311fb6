package com.alnovan.bblq4android.model.data;

/**
 * Profile update fields: storagepass, nickname, and a question with its answer.
 */
public class UpdateUser {
    public String storagepass;
    public String nickname;
    public String answer;
    public String question;
}
