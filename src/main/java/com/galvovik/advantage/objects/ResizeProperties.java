/*
 * Mutable resize settings: size, offset, close-button position and offscreen flag, plus the
 * current webViewSize. The no-argument constructor gives zeros, TOP_RIGHT and offscreen allowed.
 */
package com.galvovik.advantage.objects;

import com.galvovik.advantage.util.ENUM;

public class ResizeProperties {

	public int width,height,offsetX,offsetY;
	public ENUM.RESIZE_CUSTOM_CLOSE_POSITION customClosePosition;
	public boolean allowOffscreen;
	public Size webViewSize = new Size();
	
	public ResizeProperties(){
		width = 0;
		height = 0;
		offsetX = 0;
		offsetY = 0;
		customClosePosition = ENUM.RESIZE_CUSTOM_CLOSE_POSITION.TOP_RIGHT;
		allowOffscreen = true;
		webViewSize = new Size();
	}
	
	public ResizeProperties(int _width, int _height, int _offsetX, int _offsetY, ENUM.RESIZE_CUSTOM_CLOSE_POSITION _customClosePosition, boolean _allowOffscreen, Size _webViewSize){
		width = _width;
		height = _height;
		offsetX = _offsetX;
		offsetY = _offsetY;
		customClosePosition = _customClosePosition;
		allowOffscreen =_allowOffscreen;
		webViewSize=_webViewSize;
	}

	/**
	 * Compares every field except webViewSize, with the enum compared by identity. A null argument
	 * throws inside the try, so the result is false.
	 */
	public boolean isEqual(ResizeProperties _resizeProperties){
		boolean result = false;
		try{
			if (_resizeProperties.allowOffscreen==this.allowOffscreen 
					&& _resizeProperties.height==this.height
					&& _resizeProperties.width==this.width 
					&& _resizeProperties.offsetX==this.offsetX 
					&& _resizeProperties.offsetY==this.offsetY 
					&& _resizeProperties.customClosePosition==this.customClosePosition)
					
					result = true;
					
		}
		catch(Exception e){
			
		}
		return result;
	}

}
