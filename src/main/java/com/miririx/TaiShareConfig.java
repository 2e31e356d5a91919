/*
 * Declares an empty public configuration class with no members.
 */
package com.miririx;

public class TaiShareConfig {

}
