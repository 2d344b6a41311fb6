package com.alnovan.bblq4android.model.data;

/**
 * Current use state for a user: one UseData for box, one for ball.
 */
public class StateData {
    public String userId;
    public UseData box;
    public UseData ball;
}
