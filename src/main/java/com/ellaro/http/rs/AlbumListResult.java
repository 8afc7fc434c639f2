/*
 * Result typed to an ArrayList of AlbumInfo; a null or empty list counts as empty.
 */
package com.ellaro.http.rs;

import java.util.ArrayList;
import com.ellaro.model.AlbumInfo;

public class AlbumListResult extends Result<ArrayList<AlbumInfo>> {
}
