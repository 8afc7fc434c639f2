package com.ellaro.model;

import java.io.Serializable;

/**
 * A goddess news item; the list screen passes it on without reading it.
 */
public class GoddessStory implements Serializable {

	private static final long serialVersionUID = 1L;
}
