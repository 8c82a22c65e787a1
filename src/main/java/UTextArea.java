/*
 * Parses a markup string into a linked list of colored text, tag, newline and space elements, lays
 * them out into lines, and paints a vertically scrollable window of them. init must run first. Its
 * first pass tokenizes the content and applies color tags at once. Its second pass removes align,
 * newline and line-leading space elements, and gives each remaining element a line index and x
 * offset, merging same-colored neighbors. That pass also sets maxScroll, the pixel height of the
 * text, which bounds setScroll. paint skips elements above the scrolled-to line, draws images and
 * text, then overlays the top and bottom bands with arrows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UTextArea
{
	/**
	 * Alignment modes; a percentage stored with the mode in init places the anchor point across
	 * the width.
	 */
	private static final int ALIGN_LEFT = 0;
	private static final int ALIGN_RIGHT = 1;
	private static final int ALIGN_CENTER = 2;
	
	private int scrollBarColor;
	private int backgroundColor;
	private int arrowColor;
	private int xpos;
	private int ypos;
	private int width, height;
	private UFont font;
	/**
	 * Head of the singly linked element list that init builds and rewrites and paint reads.
	 */
	private UTextAreaElement head;
	/**
	 * Scroll offset in pixels; maxScroll is the pixel height of the laid-out lines.
	 */
	private int scroll;
	private int maxScroll;
	private Image[] images;
	private boolean invalidated;
	private boolean fillBackground;
	
	private int downArrowHeight;
	private int arrowXPos;
	
	/**
	 * When these are null, paint draws the arrows as line triangles.
	 */
	private Image imArrowUp = null;
	private Image imArrowDn = null;
	
	public UTextArea()
	{
	}
	
	public void init(
			UFont anInnerFont,
			String aContent,
			int anXPos, int aYPos, int aWidth, int aHeight,
			int aDownArrowHeight, int aArrowXPos,
			boolean aWordWrap,
			Image[] anImages)
	{
		xpos = anXPos;
		ypos = aYPos;
		width = aWidth;
		height = aHeight;
		font = anInnerFont;
		images = anImages;
		downArrowHeight = aDownArrowHeight;
		arrowXPos = aArrowXPos;
		scrollBarColor = 0x00000000;
		arrowColor = 0x00ff0000;
		backgroundColor = 0x00000000;
		fillBackground = true;
		invalidated = true;
		head = null;
		
		String alignText;
		int defaultColor = 0x00ffffff;
		int defaultAlign = ALIGN_LEFT;
		int defaultAlignValue = 0;
		
		int startIdx, endIdx, idx;
		char ch;
		
		// Average glyph width of the whole content, at least 1, used without word wrap to guess
		// how many characters fit before measuring.
		int avgwidth = 1;
		if (aContent.length() > 0)
			avgwidth = Math.max(anInnerFont.stringWidth(aContent) / aContent.length(), 1);
		
		idx = 0;
		while (idx < aContent.length())
		{
			ch = aContent.charAt(idx);
			if (ch == '<')
			{
				startIdx = idx;
				// An unclosed tag runs to the end of the content.
				endIdx = aContent.indexOf('>', idx + 1);
				if (endIdx == -1)
				{
					endIdx = aContent.length() - 1;
				}
				alignText = aContent.substring(startIdx, endIdx + 1);
				if (alignText.startsWith("<color="))
				{
					// Color tags change the color of the elements that follow and add no element
					// themselves. A single letter picks a named color; six characters are read as
					// RRGGBB.
					String color = getField("color", alignText);
					if (color.length() == 1)
					{
						switch (color.charAt(0))
						{
							case 'w': defaultColor = 0x00FFFFFF; break;
							case 'B': defaultColor = 0x00000000; break;
							case 'b': defaultColor = 0x000000FF; break;
							case 'r': defaultColor = 0x00FF0000; break;
							case 'y': defaultColor = 0x00FFFF00; break;
							case 'm': defaultColor = 0x00FF00FF; break;
							case 'g': defaultColor = 0x0000FF00; break;
							case 'c': defaultColor = 0x0000FFFF; break;
						}
					}
					else if (color.length() == 6)
					{
						int hexcolor = 0;
						// Example: "ff8000" accumulates to 0xFF8000. A non-hex character anywhere
						// breaks out before the assignment, so the previous color stays.
						for (int i = 0; i < 6; ++i)
						{
							hexcolor <<= 4;
							char c = color.charAt(i);
							if (c >= '0' && c <= '9')
							{
								hexcolor += (c - '0');
							}
							else if (c >= 'a' && c <= 'f')
							{
								hexcolor += (c - 'a' + 10);
							}
							else if (c >= 'A' && c <= 'F')
							{
								hexcolor += (c - 'A' + 10);
							}
							else
							{
								break;
							}
							
							if (i == 5)
							{
								defaultColor = hexcolor;
							}
						}
					}
				}
				else
				{
					// just a html-like tag
					addElement(defaultColor, alignText);
				}
				idx = endIdx + 1;
			}
			else if (ch == '\n')
			{
				// Newlines stay as elements so the layout pass can advance the line.
				addElement(defaultColor, "\n");
				idx += 1;
			}
			else if (ch == '\r')
			{
				// Carriage returns are dropped.
				idx += 1;
			}
			else if (aWordWrap && (ch == ' ' || ch == '\t'))
			{
				// With word wrap, a run of spaces and tabs collapses into one " " element.
				addElement(defaultColor, " ");
				while (ch == ' ' || ch == '\t')
				{
					idx += 1;
					if (idx >= aContent.length())
					{
						break;
					}
					ch = aContent.charAt(idx);
				}
			}
			else
			{
				if (aWordWrap)
				{
					startIdx = idx;
					// A word ends at whitespace or at the start of a tag.
					while (idx < aContent.length())
					{
						ch = aContent.charAt(idx);
						if (ch == ' ' || ch == '\n' || ch == '\r'
							|| ch == '\t' || ch == '<')
						{
							break;
						}
						
						idx += 1;
					}
					addElement(defaultColor, aContent.substring(startIdx, idx));
				}
				else
				{
					startIdx = idx;
					// Without word wrap a run keeps its spaces and ends only at a line break or a
					// tag.
					while (idx < aContent.length())
					{
						ch = aContent.charAt(idx);
						if (ch == '\n' || ch == '\r' || ch == '<')
						{
							break;
						}
						
						idx += 1;
					}
					addElement(defaultColor, aContent.substring(startIdx, idx));
				}
			}
		}
		
		int i;
		// These locals shadow the fields: xpos is a pixel offset within the area and ypos counts
		// lines, not pixels.
		int w, linew, xpos, ypos;
		UTextAreaElement pe, ne;
		StringBuffer sb = new StringBuffer();
		
		xpos = 0;
		ypos = 0;
		// Usable line width, recomputed from the alignment after every element.
		linew = aWidth;
		defaultAlign = ALIGN_LEFT;
		defaultAlignValue = 0;
		Image image;
		pe = head;
		while (pe != null)
		{
			if (pe.text.startsWith("<align="))
			{
				alignText = getField("align", pe.text);
				if (alignText.startsWith("l"))
				{
					defaultAlign = ALIGN_LEFT;
					defaultAlignValue = 0;
				}
				else if (alignText.startsWith("r"))
				{
					defaultAlign = ALIGN_RIGHT;
					defaultAlignValue = 100;
				}
				else if (alignText.startsWith("c"))
				{
					defaultAlign = ALIGN_CENTER;
					defaultAlignValue = 50;
				}
				
				// Up to three digits after the letter replace the default percentage, so "r75"
				// anchors at 75%. "left" also reaches here and, finding no digit, gives 0; "right"
				// is too long and keeps 100.
				if (alignText.length() > 1 && alignText.length() < 5)
				{
					int alignValue = 0;
					for (i = 1; i < alignText.length(); ++i)
					{
						ch = alignText.charAt(i);
						if (ch >= '0' && ch <= '9')
						{
							alignValue = alignValue * 10 + (ch - '0');
						}
						else
						{
							break;
						}
					}
					
					defaultAlignValue = alignValue;
				}
				
				// removeElement leaves pe.next intact, so the walk can continue from the removed
				// element.
				removeElement(pe);
				pe = pe.next;
			}
			else if (pe.text.startsWith("<image="))
			{
				// The field value is an index into images.
				image = images[Integer.parseInt(getField("image", pe.text))];
				if (defaultAlign == ALIGN_CENTER)
				{
					// Example: centered at 50 in width 200, a 40-pixel image gets x = 100 - 20 =
					// 80.
					xpos = defaultAlignValue * width / 100 - image.getWidth() / 2;
				}
				else if (defaultAlign == ALIGN_RIGHT)
				{
					xpos = defaultAlignValue * width / 100 - image.getWidth();
				}
				else
				{
					xpos = defaultAlignValue * width / 100;
				}
				
				pe.xpos = xpos;
				pe.line = ypos;
				pe = pe.next;
				// The image takes whole text lines, rounded up: height 25 with a 12-pixel font
				// takes 3 lines.
				ypos += ((image.getHeight() + anInnerFont.getHeight() - 1) / anInnerFont.getHeight());
			}
			else if (pe.text.equals("\n"))
			{
				ypos += 1;
				removeElement(pe);
				pe = pe.next;
			}
			else
			{
				// A space that starts a line is dropped.
				if (pe.text.equals(" "))
				{
					removeElement(pe);
					pe = pe.next;
				}
				else
				{
					w = 0;
					if (aWordWrap)
					{
						// Greedily appends following elements while the joined text fits linew. w
						// ends as the width that fits and ne as the first element left for the
						// next line. The first element stays even if it is wider than the line.
						ne = pe.next;
						sb.setLength(0);
						sb.append(pe.text);
						w = anInnerFont.stringWidth(sb.toString());
						while (ne != null
							&& ne.text.startsWith("<image=") == false
							&& ne.text.startsWith("<align=") == false
							&& ne.text.equals("\n") == false)
						{
							sb.append(ne.text);
							int tmp = w;
							w = anInnerFont.stringWidth(sb.toString());
							if (w > linew)
							{
								w = tmp;
								break;
							}
							ne = ne.next;
						}
					}
					else
					{
						// check each char until string does not fit into one line
						int charidx = 0;
						int drawidx = 0;
						int width = linew;
						ne = pe;
						while (ne != null && width > 0)
						{
							if (ne.text.startsWith("<align=") == false
								&& ne.text.startsWith("<image=") == false
								&& ne.text.equals("\n") == false)
							{
								drawidx = 0;
								// Start from the estimate width / avgwidth, then step up or down
								// until the prefix is the longest that fits the remaining width.
								charidx = Math.min(ne.text.length(), width / avgwidth);
								if (anInnerFont.substringWidth(ne.text, 0, charidx) <= width)
								{
									// be optimistic, try more chars
									do
									{
										++charidx;
										if (charidx > ne.text.length())
										{
											// reached end of string
											break;
										}
										if (anInnerFont.substringWidth(ne.text, drawidx, charidx) > width)
										{
											// fits no more
											--charidx;
											break;
										}
										
									} while (true);
								}
								else
								{
									// not optimistic, try fewer chars
									while (--charidx > 0)
									{
										if (anInnerFont.substringWidth(ne.text, 0, charidx) <= width)
										{
											break;
										}
									}
								}
								
								// The first element of a line gets at least one character, so
								// layout always advances.
								if (charidx == 0 && ne == pe)
								{
									// a line holds at least one char
									charidx = 1;
								}
								if (charidx > 0)
								{
									// append remaining part of string as new element
									if (charidx < ne.text.length())
									{
										// The element keeps the fitting prefix, and a new element
										// after it holds the rest for the following line.
										UTextAreaElement rest = new UTextAreaElement();
										rest.next = ne.next;
										rest.line = ne.line;
										rest.color = ne.color;
										rest.text = ne.text.substring(charidx);
										ne.next = rest;
										ne.text = ne.text.substring(0, charidx);
									}
								}
								else
								{
									// Nothing fits in the remaining space, so this element starts
									// the next line.
									width = 0;
									break;
								}
								
								width -= anInnerFont.stringWidth(ne.text);
								
								// w tracks the pixel width used so far on this line.
								w = linew - width;
								ne = ne.next;
							}
							else
							{
								width = 0;
							}
						}
					}
					
					// Left alignment puts the line's start at the anchor, right its end and center
					// its middle. For example, right at 100 in width 200 with w 60 gives x 140.
					if (defaultAlign == ALIGN_CENTER)
					{
						xpos = defaultAlignValue * width / 100 - w / 2;
					}
					else if (defaultAlign == ALIGN_RIGHT)
					{
						xpos = defaultAlignValue * width / 100 - w;
					}
					else
					{
						xpos = defaultAlignValue * width / 100;
					}
					
					// merge multiple elements with same color
					while (pe != ne)
					{
						if (pe.next == null || pe.next == ne
							|| pe.next.color != pe.color)
						{
							pe.xpos = xpos;
							pe.line = ypos;
							maxScroll = (ypos + 1) * anInnerFont.getHeight();
							xpos += anInnerFont.stringWidth(pe.text);
							pe = pe.next;
						}
						else
						{
							pe.text = new StringBuffer().append(pe.text).append(pe.next.text).toString();
							// Keeps ne valid when the element it points to is merged away.
							if (ne == pe.next)
							{
								ne = pe.next.next;
							}
							pe.next = pe.next.next;
						}
					}
					pe = ne;
					
					// Moves to a new line unless the next element is an align tag or newline,
					// which handle the line themselves.
					if (pe != null && pe.text.startsWith("<align=") == false
						&& pe.text.equals("\n") == false)
					{
						ypos += 1;
					}
				}
			}
			
			// Example in width 200: center at 30 gives linew 30*2*200/100 = 120, twice the
			// distance to the nearer edge; left at 20 gives 160; right at 75 gives 150.
			if (defaultAlign == ALIGN_CENTER)
			{
				if (defaultAlignValue < 50)
				{
					linew = defaultAlignValue * 2 * width / 100;
				}
				else
				{
					linew = (100 - defaultAlignValue) * 2 * width / 100;
				}
			}
			else if (defaultAlign == ALIGN_RIGHT)
			{
				linew = defaultAlignValue * width / 100;
			}
			else
			{
				linew = (100 - defaultAlignValue) * width / 100;
			}
		}
	}
	
	public void setFillBackground(boolean aFlag)
	{
		fillBackground = aFlag;
	}
	
	public void setBackgroundColor(int aBackgroundColor)
	{
		backgroundColor = aBackgroundColor;
	}
	
	public void setScrollBarColor(int aScrollBarColor)
	{
		scrollBarColor = aScrollBarColor;
	}
	
	public void setArrowColor(int anArrowColor)
	{
		arrowColor = anArrowColor;
	}
	
	public void invalidate()
	{
		invalidated = true;
	}
	
	public void invalidate(boolean aFlag)
	{
		invalidated = aFlag;
	}
	
	/**
	 * Returns the value after aField= up to whitespace or '>', or "" when aField is absent or not
	 * followed by '='. Example: ("align", "<align=c30>") gives "c30".
	 */
	private String getField(String aField, String aText)
	{
		int startIdx, endIdx, idx;
		char ch;
		
		idx = aText.indexOf(aField);
		if (idx != -1 && idx + aField.length() < aText.length()
			&& aText.charAt(idx + aField.length()) == '=')
		{
			startIdx = idx + aField.length() + 1;
			endIdx = startIdx;
			while (endIdx < aText.length())
			{
				ch = aText.charAt(endIdx);
				if (ch == '\n' || ch == '\r' || ch == '\t' || ch == ' '
					|| ch == '>')
				{
					break;
				}
				
				++endIdx;
			}
			
			return aText.substring(startIdx, endIdx);
		}
		
		return "";
	}
	
	private void addElement(int aColor, String aText)
	{
		// Appends at the tail by walking the whole list.
		UTextAreaElement ne = new UTextAreaElement();
		ne.color = aColor;
		ne.text = aText;
		ne.next = null;
		if (head == null)
		{
			head = ne;
		}
		else
		{
			UTextAreaElement ce = head;
			while (ce.next != null)
			{
				ce = ce.next;
			}
			
			ce.next = ne;
		}
	}
	
	/**
	 * aElement must be in the list; its own next link is left unchanged.
	 */
	private void removeElement(UTextAreaElement aElement)
	{
		if (head == aElement)
		{
			head = head.next;
		}
		else
		{
			UTextAreaElement ce = head;
			while (ce.next != aElement)
			{
				ce = ce.next;
			}
			ce.next = aElement.next;
		}
	}
	
	public void setScroll(int aValue)
	{
		int oldscroll = scroll;
		
		// The top and bottom rows are covered by the bars, so the visible text height is height
		// minus two lines.
		int max = height - 2 * font.getHeight();
		// Clamps to 0..maxScroll - max. Example: height 100 and a 12-pixel font give max 76, so
		// with maxScroll 200 the largest scroll is 124. Text shorter than the window always
		// scrolls to 0.
		if (aValue < 0 || maxScroll < max)
		{
			scroll = 0;
		}
		else if (aValue < maxScroll - max)
		{
			scroll = aValue;
		}
		else
		{
			scroll = maxScroll - max;
		}
		
		// Only an actual change marks the area for repaint.
		if (oldscroll != scroll)
		{
			invalidate();
		}
	}
	
	public int getScroll()
	{
		return scroll;
	}
	
	public void paint(Graphics g)
	{
		int lineh = font.getHeight();
		// Example: scroll 30, font 12, height 100 gives startline 2 and endline 2 + 93 / 12 = 9.
		int startline = scroll / lineh;
		int endline = startline + (height - lineh - 1 + (scroll % lineh)) / lineh;
		// Starting value; each element whose color differs from the last one drawn resets the
		// font's text and shadow colors.
		int color = 0xdeadbeef;
		Image image;
		int i;
		
		UTextAreaElement ce = head;
		// seek to first relevant element
		while (ce != null && ce.line < startline)
		{
			ce = ce.next;
		}
		
		font.setShadowOffset(1, 1);
		// Line n is drawn at basey + lineh * n, so scroll shifts every line up by that many
		// pixels.
		int basey = ypos + lineh - scroll;
		while (ce != null && ce.line < endline)
		{
			if (ce.text.startsWith("<image="))
			{
				image = images[Integer.parseInt(getField("image", ce.text))];
				// Centers an image vertically within its whole lines: height 25 with a 12-pixel
				// font leaves 11 spare pixels, giving offset 5. An exact multiple needs no offset.
				i = font.getHeight() - image.getHeight() % font.getHeight();
				if (i == font.getHeight())
				{
					i = 0;
				}
				else
				{
					i = i / 2;
				}
				
				g.drawImage(image, xpos + ce.xpos, basey + lineh * ce.line + i, 0);
			}
			else
			{
				if (ce.color != color)
				{
					// change color
					color = ce.color;
					font.textColor = color;
					// The shadow is half the text color per channel: 0xFF8000 gives 0x7F4000. The
					// mask stops shifted bits from crossing into the next channel.
					font.shadowColor = (color & 0x00fefefe) >> 1;
				}
				font.drawString(g, ce.text, xpos + ce.xpos, basey + lineh * ce.line);
			}
			ce = ce.next;
		}
		
		// paint scrollbars
		g.setColor(scrollBarColor);
		// Fills the first and last lineh rows, over any text drawn there.
		g.fillRect(xpos, ypos, width, lineh);
		g.fillRect(xpos, ypos + height - lineh, width, lineh);
		
		// Each arrow triangle is colwidth rows tall and widens by one pixel on each side per row.
		int colwidth = (lineh - 4) / 2;
		int center = xpos + width / 2;
		g.setColor(arrowColor);
		// The up arrow shows only when scrolled down.
		if (scroll != 0)
		{
			if (imArrowUp != null)
			{
				g.drawImage(imArrowUp, center - imArrowUp.getWidth() / 2, ypos, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				for (i = 1; i <= colwidth; ++i)
				{
					g.drawLine(center - i, ypos + 3 + i, center + i, ypos + 3 + i);
				}
			}
		}
		// The down arrow shows only while more text lies below, using the same limit as setScroll.
		if (scroll < maxScroll - (height - 2 * lineh))
		{
			if (imArrowDn != null)
			{
				g.drawImage(imArrowUp, center - imArrowDn.getWidth() / 2, ypos + height, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				for (i = 1; i <= colwidth; ++i)
				{
					g.drawLine(center - i, ypos + height - 3 - i, center + i, ypos + height - 3 - i);
				}
			}
		}
	}
}
