/*
 * Serializable holder for one image's name, path, upload flag and raw bytes, filled through the
 * three-argument constructor or through setters.
 */
package com.vallelia.epod.beans;

import java.io.Serializable;

public class ImageFileDetails implements Serializable {
    private String imageName;
    private String imagePath;
    private boolean isUpload = false;
    /**
     * Public and also exposed by accessors, so code may swap the array directly. The setter keeps
     * the caller's array, not a copy.
     */
    public byte[] Filecontent;
 public ImageFileDetails(String imageName, String imagePath, boolean isUpload) {
		super();
		this.imageName = imageName;
		this.imagePath = imagePath;
		this.isUpload = isUpload;
	}
 public ImageFileDetails() 
 {
	 
 }
public byte[] getFilecontent() {
	return Filecontent;
}
public String getImageName() {
	return imageName;
}
public String getImagePath() {
	return imagePath;
}
public boolean isUpload() {
	return isUpload;
}
public void setFilecontent(byte[] filecontent) {
	Filecontent = filecontent;
}
public void setImageName(String imageName) {
	this.imageName = imageName;
}
public void setImagePath(String imagePath) {
	this.imagePath = imagePath;
}
public void setUpload(boolean isUpload) {
	this.isUpload = isUpload;
}
}
