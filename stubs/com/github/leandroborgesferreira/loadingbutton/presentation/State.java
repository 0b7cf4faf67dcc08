/*
 * Stand-in for the loading-button library, which no registry here serves: the states that
 * CircularProgressButton reports.
 */
package com.github.leandroborgesferreira.loadingbutton.presentation;

public enum State {
    IDLE,
    PROGRESS
}
