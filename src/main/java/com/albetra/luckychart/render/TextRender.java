/*
 * Renders text into an Android bitmap that serves as the texture of a double-sided, transparent
 * Rajawali plane. Calls must follow an order: create, then initPaint, then initPlane, then
 * initBitmap, which attaches the texture to the material that initPlane made; drawText needs both
 * the paint and the canvas. getTexture hands the latest bitmap to the texture. remove releases the
 * texture, material, plane and bitmap, while removePlane only detaches and destroys the plane.
 */
package com.albetra.luckychart.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.albetra.luckychart.utils.ChartLogger;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.MaterialManager;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.renderer.Renderer;

public class TextRender {
	private static final String TAG = "TextRender";
	private final String name;
	private Paint paint;
	private Bitmap bitmap;
	private Canvas canvas;
	private Material material;
	private Texture texture;
	private Plane plane;
	private float baseLine;

	private TextRender(String name) {
		this.name = name;
	}

	public static TextRender create(String name) {
		return new TextRender(name);
	}

	public TextRender initPaint(float textSize, float strokeWidth) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setStrokeWidth(strokeWidth);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Baseline that centres the text vertically within its line height
		int height = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		// For example, with ascent -20, descent 5, top -22 and bottom 6, the height is 25 and the
		// baseline is (25 - 6 + 22) / 2 = 20.5.
		baseLine = (height - fontMetrics.bottom - fontMetrics.top) / 2;
		return this;
	}

	public TextRender initPlane(float width,float height){
		material = new Material();
		material.enableLighting(true);
		material.setDiffuseMethod(new DiffuseMethod.Lambert());
		// Zero colour influence lets the texture, not the material colour, set the plane's look.
		material.setColorInfluence(0.0f);
		plane = new Plane(width, height, 2, 1);
		plane.setMaterial(material);
		plane.setName(name);
		plane.setDoubleSided(true);
		plane.setTransparent(true);
		plane.isContainer(false);
		return this;
	}

	public void initBitmap(int bitmapWidth,int bitmapHeight,String textureName){
		try {
			canvas = new Canvas();
			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bitmap);
			texture = new Texture(textureName, bitmap);
			texture.setMipmap(false);
			// This needs the material from initPlane; if it runs first, material is null and this
			// line throws outside the catch.
			material.addTexture(texture);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}

	}

	public void clearCanvas(){
		if(canvas != null){
			// CLEAR mode resets every pixel to transparent; before initBitmap this does nothing.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
	}

	public TextRender drawText(int textColor,String text,float coorX){
		paint.setColor(textColor);
		float textWidth = paint.measureText(text);
		// The text starts three quarters of its measured width left of coorX, so a 40-pixel-wide
		// string at coorX 100 starts at 70.
		canvas.drawText(text, coorX - textWidth*3/4, baseLine, paint);
		return this;
	}
	
	public TextRender drawText(int textColor,String text,float coorX,float coorY){
		paint.setColor(textColor);
		canvas.drawText(text, coorX, coorY, paint);
		return this;
	}

	public Plane getPlane(){
		return plane;
	}

	public Texture getTexture(){
		// Sets the canvas bitmap on the texture again before returning it.
		texture.setBitmap(bitmap);
		return texture;
	}

	public void remove(Renderer renderer){
		renderer.getTextureManager().removeTexture(texture);
		MaterialManager.getInstance().removeMaterial(material);
		renderer.getCurrentScene().removeChild(plane);
		plane.destroy();
		// Setting bitmap to null means a later call skips the recycle step.
		if(bitmap != null){
		    bitmap.recycle();
		    bitmap = null;
	    }
   
	}

	public void removePlane(Renderer renderer){
		if (renderer != null) {
			renderer.getCurrentScene().removeChild(plane);
			plane.destroy();
		}

	}
	
	/**
	 * Logs a warning and returns false for null, so callers can skip work.
	 */
	public static boolean checkTextRender(TextRender textRender){
		if(textRender == null){
			ChartLogger.wTag(TAG, "textRender == null!!!");
			return false;
		}
		return true;
	}
}
