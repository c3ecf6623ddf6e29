/*
 * Holds the user's point count; KunKunInfo keeps the one instance.
 */
package com.belremex.ielts.dto;

public class UserDTO {
	public int point;
}
