/*
 * Empty subclass of SimpleModel used as a distinct reply class.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.SimpleModel;

public class Feedback extends SimpleModel {
}
