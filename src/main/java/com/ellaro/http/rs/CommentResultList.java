/*
 * Result typed to a List of Comment; an empty list makes isEmpty true.
 */
package com.ellaro.http.rs;

import java.util.List;
import com.ellaro.model.Comment;

public class CommentResultList extends Result<List<Comment>> {
}
