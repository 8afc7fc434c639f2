/*
 * Result carrying one HotActivityChildNodeResultList; isEmpty does not look at whether its three
 * lists are empty.
 */
package com.ellaro.http.rs;

public class HotActivityResult extends Result<HotActivityChildNodeResultList> {
}
