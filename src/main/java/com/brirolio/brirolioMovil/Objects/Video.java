/*
 * Plain data holder for a video's id, type id and description.
 */
package com.brirolio.brirolioMovil.Objects;

public class Video {
	
	public String idVideo;
	public String idTipo;
	public String descripcion;
}
