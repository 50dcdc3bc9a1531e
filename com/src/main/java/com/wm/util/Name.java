package com.wm.util;

/**
 * A name, such as an encoding style.
 */
public class Name {
}
