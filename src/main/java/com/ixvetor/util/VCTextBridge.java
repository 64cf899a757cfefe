/*
 * Measures and rasterizes text for a native renderer. Constructing the object stores it in the
 * static mInstance, and the static entry points getAllTextBoundsStatic and generateGlyphPixels
 * forward to that instance. initialize must run first, because it creates the shared Paint, the
 * square ARGB bitmap, the canvas and the one-byte-per-pixel buffer that the measuring and drawing
 * methods use. Strings are split into Unicode code points, and the result for the last string seen
 * is cached per instance. Each code point gets an evenly divided horizontal slot across the
 * measured text width, and glyph drawing shifts the whole string so that the chosen slot starts at
 * the bitmap origin.
 */
package com.ixvetor.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.CRC32;

import app.bridge.NativeHelper;

public class VCTextBridge 
{
    static VCTextBridge mInstance;
	public static native boolean initNative();
	public static native void deinitNative();
	 
    //  variables and public methods for bitmap optimized font drawing
	private static Canvas mCanvas;
	private static Bitmap mBitmap;
	private static byte [] mPixelBuffer = null;
	private String cachedText = null;
	private int[] cachedCodePoints = null;
	private float[] cachedBounds;
	private static Rect tempBounds = new Rect();
	private Rect glyphBounds = null;
	private Rect glyphBoundsAlt = null;
	private static Paint paintInst;
	
	/**
	 * Returns the cached array when the string equals the last one converted, so the repeated
	 * calls that getAllTextBounds makes for each code point do no new work. The array is shared,
	 * not copied, and is replaced on the next different string; a null string throws here because
	 * equals is called on it.
	 */
	public int[] convertStringToCodePoints(String string) 
	{
		// If the old cached array matches the new string, return it.
		if (string.equals(cachedText)) 
			return cachedCodePoints;

		cachedText = null;
		cachedCodePoints = null;
		// Cache this string and its code points array.
		cachedText = new String(string);
		char[] chars = string.toCharArray();
		if (chars == null) 
			return null;

		// Sizing by codePointCount gives a surrogate pair one slot, so "a" followed by an emoji
		// (three chars) yields an array of length 2.
		cachedCodePoints = new int[Character.codePointCount(chars, 0, chars.length)];
		int count = 0;
		for (int i = 0; i < chars.length; ) 
		{
			int codePoint = Character.codePointAt(chars, i);
			cachedCodePoints[count] = codePoint;
			count++;
			// Advancing by charCount skips the low surrogate of a pair, so count ends equal to the
			// array length.
			i += Character.charCount(codePoint);
		}
		return cachedCodePoints;
	}

	public int getCodePointCount(String string) 
	{
		return getCodePoints(string).length;
	}

	public int[] getCodePoints(String string) 
	{
		return convertStringToCodePoints(string);
	}

	/**
	 * Get the character index in the string that corresponds to this code point
	 * index.
	 * 
	 * @param text
	 *            the String that will be analyzed
	 * @param codePointIndex
	 *            the code point index corresponding to the desired character
	 *            index
	 * @return a two-integer array. The first integer is the character index of
	 *         the first character corresponding to codePointIndex; The second
	 *         integer is the number of characters corresponding to
	 *         codePointIndex
	 */
	public int [] getCharIndexAndCountFromCodePointIndex(String text, int codePointIndex) 
	{
		// The default {-1, 0} is returned for an out-of-range index, and callers detect it by
		// testing the first element for a negative value.
		int[] result = { -1, 0 };
		
		int[] codes = getCodePoints(text);
		if (codes == null) 
			return result;
		
		if (codePointIndex < 0 || codePointIndex >= codes.length) 
			return result;

		int codeRef = 0;
		int current = 0;
		// Sums the char widths of all earlier code points; for "a" + emoji + "b" at index 2,
		// codeRef = 1 + 2 = 3 and the count is 1.
		for (current = 0; current < codePointIndex; current++) 
		{
			codeRef += Character.charCount(codes[current]);
		}
		result[0] = codeRef;
		result[1] = Character.charCount(codes[current]);
		return result;
	}

	/**
	 * Yields 0 instead of throwing when the index is outside the code point array.
	 */
	public int getCodePoint(String text, int codePointIndex) 
	{
		do 
		{
			int[] codes = getCodePoints(text);
			if (codes == null) 
				break;
			
			if (codePointIndex < 0 || codePointIndex >= codes.length) 
				break;
			return codes[codePointIndex]; 
		}
		while (false);
		
		return 0;
	}

	/**
	 * Places one code point by splitting the measured advance width evenly rather than measuring
	 * its glyph, and leaves bounds untouched for an invalid index. For example, a width of 100
	 * over 4 code points gives slots 25 wide, and index 2 starts at 50.
	 */
	private void getCodePointPositionInText(String text, int codePointIndex, Rect bounds) 
	{
		int[] charArr = getCharIndexAndCountFromCodePointIndex(text,codePointIndex);

		int charStart = charArr[0];

		if (charStart < 0) 
			return;

		// This writes the static tempBounds, which is also the output rect when called from
		// generateGlyphPixelsPrivate; top and height are read before bounds.set overwrites it.
		getTextBounds(text, tempBounds);
		int totalCodePointCount = getCodePointCount(text);

		// we don't know the width of each code point, so let's
		// evenly split the total width of the text into the number
		// of codepoints.
		int codePointWidth = (int) (paintInst.measureText(text) / totalCodePointCount);
		int codePointLeft = codePointWidth * codePointIndex;
		int top = tempBounds.top;
		int height = tempBounds.height();

		// The last slot takes whatever remains of the rounded width, so truncation in the division
		// leaves no gap; a width of 101 over 4 gives 25 each and a last slot of 101 - 75 = 26.
		if (codePointIndex == (totalCodePointCount - 1)) // last code point,
															// extend the width
															// to the end of the
															// string
			codePointWidth = tempBounds.width() - codePointLeft;

		bounds.set(codePointLeft, top, codePointLeft + codePointWidth, top + height);
	}

	/**
	 * Measures the real ink bounds of the chars that make up one code point, using the char range
	 * from getCharIndexAndCountFromCodePointIndex.
	 */
	private void getCodePointBoundsInText(String text, int codePointIndex, Rect bounds) 
	{

		int[] charArr = getCharIndexAndCountFromCodePointIndex(text,codePointIndex);

		int charStart = charArr[0];
		int charCount = charArr[1];

		if (charStart < 0) 
			return;


		bounds.setEmpty();
		// measure the bounds of the characters making up this code point
		paintInst.getTextBounds(text, charStart,(charStart + charCount), bounds);
	}

	private void getOneCodePointBounds(int codePoint, Rect bounds) 
	{
		String characterString = String.valueOf(Character.toChars(codePoint));
		paintInst.getTextBounds(characterString, 0, characterString.length(), bounds);
	}

	/**
	 * Replaces the right edge with left plus the rounded advance, so width() is the advance width,
	 * trailing spaces included, while top and bottom stay the ink bounds relative to the baseline.
	 */
	private void getTextBounds(String string, Rect bounds) 
	{
		bounds.setEmpty();
		paintInst.getTextBounds(string, 0, string.length(), bounds);
		float textWidth = paintInst.measureText(string);
		bounds.right = bounds.left + (int) (textWidth + .5);
	}

	public float[] getAllTextBounds(String string) 
	{
		int codePointCount = this.getCodePointCount(string);

		// Layout: a 5-value header (code point count, left, negated bottom, width, height), then 7
		// values per code point (signature bits, left, three zeros, width, height); 3 code points
		// need 5 + 21 = 26 floats.
		int textBoundsSize = 5 + codePointCount * 7;
		int textBoundsIndex = 0;

		// The array only grows from the 1024 floats set by the constructor and is reused across
		// calls. Callers must read it before the next call and ignore any entries past the size
		// needed for this string.
		if (cachedBounds.length < textBoundsSize) 
		{
			cachedBounds = new float[textBoundsSize];
			if (cachedBounds == null) 
			{
				return null;
			}
		}

		cachedBounds[textBoundsIndex++] = codePointCount; // Number of code points.
		getTextBounds(string, tempBounds);
		 cachedBounds[textBoundsIndex++] = tempBounds.left;
		 // Negating bottom flips the sign of the descent below the baseline.
		 cachedBounds[textBoundsIndex++] = -tempBounds.bottom;
		 cachedBounds[textBoundsIndex++] = tempBounds.width();
		 cachedBounds[textBoundsIndex++] = tempBounds.height();


		for (int codePointIndex = 0; codePointIndex < codePointCount; codePointIndex++) 
		{
			mInstance.getCodePoint(string, codePointIndex);
			int codePointSignature = getCodePointSignature(string, codePointIndex);
	
			// Stores the CRC bit for bit through intBitsToFloat, so a reader must recover it with
			// floatToIntBits instead of treating it as a number.
			this.cachedBounds[textBoundsIndex++] = Float.intBitsToFloat(codePointSignature);

			glyphBounds.setEmpty();
			getCodePointPositionInText(string, codePointIndex, glyphBounds);

			this.cachedBounds[textBoundsIndex++] = glyphBounds.left;
			this.cachedBounds[textBoundsIndex++] = 0;
			this.cachedBounds[textBoundsIndex++] = 0;
			this.cachedBounds[textBoundsIndex++] = 0;
			this.cachedBounds[textBoundsIndex++] = glyphBounds.width();
			this.cachedBounds[textBoundsIndex++] = glyphBounds.height();
		}
		return cachedBounds;
	}

	/**
	 * Runs CRC32 over the typeface text, the whole string and the index, then truncates the
	 * unsigned 32-bit value to int. As a result, the same character at another position or in
	 * another string gets a different signature.
	 */
	private int getCodePointSignature(String string, int codePointIndex)
	{
		Typeface typeFaceFamily = paintInst.getTypeface();
		String identifier = (typeFaceFamily != null ? typeFaceFamily.toString():NativeHelper.getString( 2036 )) + string + Integer.toString(codePointIndex);
		CRC32 crc = new CRC32();
		crc.reset();
		crc.update(identifier.getBytes());
		return (int) crc.getValue();
	}

	private  byte[] generateGlyphPixelsPrivate(String text, int codePointIndex)
	{
		
		// Returns null before drawing when initialize has not created the paint, when the index is
		// negative or when the text is empty.
		if ( paintInst == null || codePointIndex < 0 )
			return null;

		if (text == null || text.length() == 0)
			return null;

		// Find where the glyph sits in the string and draw the text so that it starts there.
		tempBounds.setEmpty();
		getCodePointPositionInText(text, codePointIndex, tempBounds);

		float boundsLeft = -tempBounds.left;
		float boundsTop  = -tempBounds.top;
		// Clearing to black makes untouched pixels read as 0, while drawn pixels carry red values
		// up to the paint's 210.
		mBitmap.eraseColor(Color.BLACK);
		mCanvas.drawText(text, boundsLeft, boundsTop, paintInst);

		for (int y = 0; y < mBitmap.getHeight(); y++)
		{
			for (int x = 0; x < mBitmap.getWidth(); x++) 
			{
				// Row-major index into a buffer of textureSize*textureSize bytes, matching the
				// bitmap; the same buffer is returned and overwritten on every call.
				int arrIndex = y * mBitmap.getWidth() + x;
				// Values above 127 wrap to negative Java bytes (210 becomes -46), so readers must
				// treat the bytes as unsigned.
				mPixelBuffer[arrIndex] = (byte) Color.red(mBitmap.getPixel(x, y));
			}
		}
		return mPixelBuffer;
	}


	/**
	 * Must run before any measuring or drawing; calling it again replaces the paint, bitmap,
	 * canvas and buffer. Every path shown returns true.
	 */
	public static boolean initialize(int textSize , int textureSize )
	{
		boolean result = true;
		
		paintInst = new Paint(Paint.ANTI_ALIAS_FLAG);

		paintInst.setTextSize(textSize);
		paintInst.setColor(Color.rgb(210, 210, 210));

		mBitmap = Bitmap.createBitmap(textureSize,textureSize, Bitmap.Config.ARGB_8888);

		do 
		{
			if ( paintInst == null ) 
			{
				result = false;
				break;
			}

		    mPixelBuffer = new byte[textureSize*textureSize];

			mCanvas = new Canvas(mBitmap);

			if ( mPixelBuffer == null )
				result = false;
		}
		while (false);
		
		if ( !result )
			return result;

		return result;
	}

    public static float[] getAllTextBoundsStatic(String text)
    {
        return mInstance.getAllTextBounds(text);
    }
    
    public static byte [] generateGlyphPixels(String text , int codePointIndex)
    {
        return mInstance.generateGlyphPixelsPrivate(text, codePointIndex);
    }
    
    /**
     * Draws the given string, not a path, on the shared canvas at (x, y), then writes the bitmap
     * as a JPEG at quality 90, replacing any existing file at the fixed directory and name.
     */
    private void testDrawText( String path , float x , float y )
    {
        // Do a test render to a JPEG
        File file;

        String absPath = NativeHelper.getString( 2037 );
        file = new File( absPath );
        file.mkdirs();
        file = new File( file , NativeHelper.getString( 2038 ) );
        
        if ( file.exists() )
            file.delete();

        try 
        {
            FileOutputStream out = new FileOutputStream(file);
            mCanvas.drawText( path , x, y , paintInst);
        	mBitmap.compress( Bitmap.CompressFormat.JPEG , 90 , out);
        	out.flush();
        	out.close();
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
    }
    
	/**
	 * Makes this object the target of the static entry points, replacing any earlier instance; the
	 * activity argument is not used.
	 */
	public  VCTextBridge( Activity activity )
	{
	    mInstance = this;
	    
	    cachedBounds = new float[1024];
	    
		glyphBounds = new Rect();
		glyphBoundsAlt = new Rect();		
	}
}
