/*
 * Loads chapter text from resources, breaks it into screen lines for a paged MIDP reader, and
 * drives the reading screen's menus, drag-seek and bookmark animation. It also saves reading state
 * to a record store. Each chapter resource starts with a header of 4-digit numbers that mark where
 * each source line ends, and every position is a character offset into the loaded string, so
 * loadChapter must run before layoutPage, layoutPrevPage or any code that reads pages. Key
 * handlers mostly set mode, pageJump and index and call repaint, and paint then lays out the page
 * for pageJump and draws the screen for mode. run works on animThread and stops once animThread no
 * longer names it; lines, fullScreen and animThread are static and are shared with the canvas.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PageReader {
	/**
	 * Text lines that fit on one screen, screenHeight / altFontHeight; for example 208 / 16 gives
	 * 13. It is recomputed in init, after a font change and after a bookmark is loaded.
	 */
	private int pageLines;
	/**
	 * Lines of the page now shown. layoutPage fills it up to pageLines, and saveState stores it.
	 * The vector must already exist before init runs, because init clears it without a null check.
	 */
	public static Vector lines;
	/**
	 * Other values used below: 3 font-size menu, 4 skin menu, 6 chapter list, 7 bookmark list, 9
	 * help, 10 exit prompt, 20 and 21 submenus, 22 and 23 scrolling info text.
	 */
	private int mode = 0; // 0 正文 1 菜单 2 翻页动画
	private int cursor = 0; // 主菜单选中项
	/**
	 * Also works as a flag. 99 tells layoutPage to keep startPage as set, during a seek 1 means
	 * back and 2 means forward, and in modes 22 and 23 it is a negative line scroll.
	 */
	private int index = 0; // 子菜单或列表选中项
	private boolean loadPending = true; // 绘制前需要重新加载章节
	/**
	 * 0 draws the soft-key bar in reading mode; any other value hides it.
	 */
	public static int fullScreen = 0;
	private String chapter = null;
	/**
	 * Source line j of the chapter ends at 2 + (pages.length + 1) * 4 + pages[j] in the chapter
	 * string, and the next line starts two characters after that. With 3 entries the end is at 18
	 * + pages[j].
	 */
	private int[] pages; // 行偏移

	/**
	 * After a layout this holds the start of the next page, not of the page on screen; savedOffset
	 * keeps the shown page's start.
	 */
	private int offset; // 本页起始偏移 对齐char数据
	/**
	 * Index of the source line that contains offset; it equals pages.length once the chapter has
	 * been read to its end.
	 */
	private int startPage;
	/**
	 * Start offset and source line of the page on screen. layoutPrevPage steps back from them, and
	 * the up key compares them with the chapter start.
	 */
	private int savedOffset;
	private int savedPage;
	/**
	 * 0 means draw only, 1 means lay out the previous page, 2 means lay out the next page, and 4
	 * means keep the position when a chapter loads; paint acts on it.
	 */
	private int pageJump = 0;
	private int progress; // 当前阅读进度（卷内字符数）
	private int chapterStart; // 当前章之前的卷内字符数
	/**
	 * Volume * 10000 + chapter index within the volume; for example 20003 is chapter 3 of volume
	 * 2. chapterCode / 5000 - 2 gives 2 for that code, the chapterNames slot whose last 4
	 * characters are the volume's chapter count, and chapterCode / 10000 * 2 - 1 gives 3, the slot
	 * that holds the volume's character total.
	 */
	private int chapterCode;
	/**
	 * run loops only while this still names its own thread, so setting it to null or to a new
	 * thread ends the running loop.
	 */
	public static Thread animThread;
	/**
	 * Countdown for the bookmark overlay: it starts at 7, and run lowers it by 2 per tick, so the
	 * values are 5, 3 and 1. The value 99 marks a drag-seek.
	 */
	private int animation = 0;
	/**
	 * mainMenu[1] is overwritten each time the menu opens so that it shows the full-screen state;
	 * the array is static, so that label is shared.
	 */
	public final static String[] mainMenu = { "系统操作", "全屏模式", "更改字体", "更改皮肤", "书吧相关" };

	public final static String[] aboutMenu = { "阅读帮助", "爱书吧", "书吧小兵", "退出书吧" };

	public final static String[] bookmarkMenu = { "设置书签", "读取书签", "章节列表" };

	public final static String[] fontSizeMenu = { "中号", "小号", "大号" };

	public final static String[] skinMenu = { "夏浪", "秋叶", "冬幕", "春鸣", "星夜" };

	/**
	 * Restores a position handed in by the caller and copies the given page lines into the shared
	 * vector. loadPending makes the next paint reload chapterCode. If pageJump is 4, loadChapter
	 * keeps offset and startPage instead of rewinding to the chapter start.
	 */
	public final void init(int savedOffset, int savedPage, int offset,
			int startPage, int chapterCode, int chapterStart, String[] lines,
			int pageJump) {
		this.savedOffset = savedOffset;
		this.savedPage = savedPage;
		this.offset = offset;
		this.startPage = startPage;
		this.chapterCode = chapterCode;
		this.chapterStart = chapterStart;
		// 进行行加载
		PageReader.lines.removeAllElements();
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				PageReader.lines.addElement(lines[i]);
			}
		}
		loadPending = true;
		this.pageJump = pageJump;
		// Uses the current altFontHeight, so the font must be set before init runs.
		pageLines = (demo.screenHeight / demo.altFontHeight);
	}

	/**
	 * Reads resource "/" + targetChapter fully in 1 KB blocks, decodes it as UTF-8 and parses the
	 * header into pages. An IOException is swallowed and leaves the previous chapter string in
	 * place. Unless pageJump is 4, the position is reset to the first line of the new chapter.
	 */
	public final void loadChapter(int targetChapter) {
		InputStream in = getClass().getResourceAsStream(
				"/" + targetChapter);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			byte[] data = out.toByteArray();
			chapter = new String(data, "UTF-8");
			in.close();
			out.close();
		} catch (IOException ioException) {
		}

		// 解析编码头
		int i = 0;
		int hOffset;

		// The first 4 characters give the line count N. If they do not parse, characters 1 to 4
		// are used instead and the entries start one character later, at hOffset 5.
		try {
			pages = new int[Integer.parseInt(chapter.substring(0, 4))];
			hOffset = 4;
		} catch (Exception e) {
			pages = new int[Integer.parseInt(chapter.substring(1, 5))];
			hOffset = 5;
		}
		int hIndex = hOffset;
		// Each entry is a fixed 4-digit number, so entry i is read from hOffset + 4i; with N = 3
		// and hOffset 4 the entries are at 4, 8 and 12.
		while (i < pages.length) {
			pages[i] = Integer.parseInt(chapter.substring(hIndex, hIndex + 4));
			i++;
			hIndex += 4;
		}
		if (pageJump != 4) {
			startPage = 0;
			// Body start: for N = 3 this is 3 + 16 = 19, one character past the 2 + (N + 1) * 4
			// base used in the line-end sums.
			offset = 3 + (pages.length + 1) * 4;
		}
		loadPending = false;
	}

	/**
	 * Lays out one page forward from offset, wrapping source lines to the screen width, and leaves
	 * offset and startPage at the start of the next page. If the chapter runs out on a forward
	 * jump, it loads the next chapter or volume and keeps filling the page from it.
	 */
	private void layoutPage() {
		// Unless index is the 99 flag, startPage is recomputed as the first source line whose end
		// is at or after offset. The search starts 5 lines before the old startPage, clamped at 0,
		// so it scans only a few lines.
		if (index != 99) {
			int startIndex = startPage - 5 > 0 ? startPage - 5 : 0;
			for (int j = startIndex; j < pages.length; j++) {
				if (offset <= 2 + (pages.length + 1) * 4 + pages[j]) {
					startPage = j;
					break;
				}
			}
		} else {
			index = 0;
		}

		// 每次阅读之前保存文字位置信息
		savedOffset = offset;
		savedPage = startPage;
		// On a forward jump the last line of the old page is kept as the first line of the new
		// one. Any other jump starts from an empty page.
		if (lines.size() > 0) {
			String last = lines.elementAt(lines.size() - 1).toString();
			lines.removeAllElements();
			switch (pageJump) {
			case 2:
				lines.addElement(last);
				break;
			default:
				break;
			}
		}
		for (int i = startPage; i < pages.length; i++) {
			// Width available is screenWidth - altFontHeight, which leaves room for the scroll
			// bar. A source line that fits is added whole in the else branch.
			if (demo.altFont.substringWidth(chapter, offset, 2
					+ (pages.length + 1) * 4 + pages[i] - offset) > demo.screenWidth
					- demo.altFontHeight) {
				int k = offset;
				while (k <= 2 + (pages.length + 1) * 4 + pages[i]) {
					// Grows the piece from 9 characters until it first becomes wider than the
					// limit, and that piece, including the character that made it too wide,
					// becomes the line. k then moves past it.
					for (int m = 9; m <= pages[i] + 2 + (pages.length + 1) * 4
							- offset; m++) {
						if (demo.altFont.substringWidth(chapter, k, m) > demo.screenWidth
								- demo.altFontHeight) {
							lines.addElement(chapter.substring(k, k + m));
							k += m;
							break;
						}
					}
					// A full page stops mid-line, so offset = k and startPage = i make the next
					// page resume inside this source line.
					if (lines.size() >= pageLines) {
						startPage = i;
						offset = k;
						break;
					}
					// Once the rest of the source line fits, it is added and the position moves to
					// the next line's start, (pages.length + 2) * 4 + pages[i], which is the line
					// end + 2.
					if (demo.altFont.substringWidth(chapter, k, 2
							+ (pages.length + 1) * 4 + pages[i]
							- k) <= demo.screenWidth - demo.altFontHeight) {
						lines.addElement(chapter.substring(k, pages[i]
								+ 2 + (pages.length + 1) * 4));
						startPage = i + 1;
						offset = (pages.length + 2) * 4 + pages[i];
						break;
					}

				}
			} else {
				// A source line with no text still takes one screen line, drawn as an empty
				// string.
				if (offset == 2 + (pages.length + 1) * 4 + pages[i]) {
					lines.addElement("");
				} else
					lines.addElement(chapter.substring(offset,
							2 + (pages.length + 1) * 4 + pages[i]));
				startPage = i + 1;
				offset = (pages.length + 2) * 4 + pages[i];
			}
			if (lines.size() >= pageLines)
				break;
		}
		// progress is the position in the volume: the characters of earlier chapters plus the
		// offset past this chapter's header.
		progress = chapterStart + offset - 2 - (pages.length + 1) * 4;
		// Runs only on a forward jump that has used up the chapter while the page still has room.
		if (lines.size() < pageLines && startPage >= pages.length && pageJump == 2) {
			System.out.println("------------------进行翻页操作------------------------------------------");
			pageJump = 0;
			// The last 4 characters of the volume's name entry are its chapter count; for example,
			// with a count of 12 and chapter 5, 12 - 5 - 1 = 6 chapters remain.
			int length = Integer.parseInt(ReaderCanvas.chapterNames[chapterCode / 5000 - 2].substring(ReaderCanvas.chapterNames[chapterCode / 5000 - 2].length() - 4,ReaderCanvas.chapterNames[chapterCode / 5000 - 2].length()));
			// Another chapter is left in this volume: move to it, and add this chapter's body
			// length to chapterStart.
			if (startPage == pages.length && length - chapterCode%10000- 1 > 0) {
				pageJump = 2;
				chapterCode = (chapterCode + 1);
				// Must run before loadChapter, because it adds the body length of the chapter
				// being left, measured from the old chapter and pages.
				chapterStart = chapterStart + chapter.length() - 2 - (pages.length + 1) * 4;
				loadChapter(chapterCode);
			} else if (startPage >= pages.length
					&& length - chapterCode%10000 - 1 == 0) {
				// chapterNames holds two entries per volume, so chapterNames.length / 2 is the
				// volume count. From the last volume nothing loads and pageJump falls to 0.
				if (chapterCode / 10000 < ReaderCanvas.chapterNames.length/2) {
					pageJump = 2;
					chapterCode = ((chapterCode / 10000) + 1) * 10000;
					loadChapter(chapterCode);
					// A new volume counts characters from zero, so chapterStart is cleared after
					// the load.
					chapterStart = 0;
				}else {
					pageJump = 0;
				}
			}
			if (pageJump == 2) {// 往下翻页
				System.out.println("------------------成功读取------------------------------------------");
				// The page now starts in the previous chapter, so the saved start is set to the
				// new chapter's body start. Going back from here steps back through chapters
				// rather than into the old text.
				savedPage = 0;
				savedOffset = 2 + (pages.length + 1) * 4;
				// The same fill as above, run on the newly loaded chapter from its first line; it
				// appends to the lines that were already laid out.
				for (int i = startPage; i < pages.length; i++) {
					if (demo.altFont.substringWidth(
							chapter, offset, 2
									+ (pages.length + 1) * 4
									+ pages[i] - offset) > demo.screenWidth
							- demo.altFontHeight) {
						int k = offset;
						while (k <= 2
								+ (pages.length + 1) * 4 + pages[i]) {
							for (int m = 9; m <= pages[i] + 2
									+ (pages.length + 1) * 4
									- offset; m++) {
								if (demo.altFont
										.substringWidth(chapter, k,
												m) > demo.screenWidth
										- demo.altFontHeight) {
									lines.addElement(chapter
											.substring(k, k + m));
									k += m;
									break;
								}
							}
							if (lines.size() >= pageLines) {
								startPage = i;
								offset = k;
								break;
							}
							if (demo.altFont.substringWidth(
									chapter, k, 2
											+ (pages.length + 1)
											* 4 + pages[i] - k) <= demo.screenWidth
									- demo.altFontHeight) {
								lines.addElement(chapter
										.substring(k, pages[i] + 2
												+ (pages.length + 1)
												* 4));
								startPage = i + 1;
								offset = (pages.length + 2) * 4
										+ pages[i];
								break;
							}

						}
					} else {
						if (offset == 2 + (pages.length + 1) * 4
								+ pages[i])
							lines.addElement("");
						else
							lines.addElement(chapter
									.substring(offset, 2
											+ (pages.length + 1) * 4
											+ pages[i]));
						startPage = i + 1;
						offset = (pages.length + 2) * 4 + pages[i];
					}
					if (lines.size() >= pageLines)
						break;
				}
			}
		}
	}

	/**
	 * Estimates where the previous page begins, counting back from savedOffset, and then calls
	 * layoutPage to lay it out forward. lineWidth estimates characters per line as screenWidth /
	 * altFontHeight; for example 176 / 16 gives 11, so a full step back with pageLines 13 is 14 *
	 * 11 = 154 characters.
	 */
	private void layoutPrevPage() {
		int lineWidth = demo.screenWidth / demo.altFontHeight;
		if (savedPage < 1) {
			// On the first page the position steps back about pageLines + 1 lines of characters,
			// clamped to the start of the text.
			if (savedOffset - 2 - (pages.length + 1) * 4 >= (pageLines + 1)
					* lineWidth) {
				// Keeps the rough step only if that many characters of body lie before
				// savedOffset; otherwise it goes to the body start.
				offset = savedOffset - (pageLines + 1) * lineWidth;
			} else
				offset = 3 + (pages.length + 1) * 4;
			startPage = 0;
		} else {
			// Near the start of a page, the back step is widened by lineWidth from 90 characters
			// until the span no longer fits pageLines lines, then it takes one step less.
			if (savedOffset - (pages.length + 2) * 4 - pages[savedPage - 1] < (pageLines + 1)
					* lineWidth) {
				int pageWidth = demo.screenWidth - demo.altFontHeight;
				for (int i = 90; i < 300; i += lineWidth) {
					offset = savedOffset - i;
					if (offset < 2 + (pages.length + 1) * 4)
						break;
					if (demo.altFont.stringWidth(chapter.substring(
							offset, savedOffset)) / pageWidth + 1 > pageLines) {
						offset = savedOffset - i + lineWidth;
						break;
					}
				}
				startPage = 0;
				// Finds the source line that contains the new offset by walking down from
				// savedPage to the first line that ends at or before it; startPage becomes the
				// line after that one, or 0 if none does.
				for (int j = savedPage; j >= 0; j--) {
					if (offset >= 2 + (pages.length + 1) * 4 + pages[j]) {
						startPage = j + 1;
						break;
					}
				}
			} else {
				offset = savedOffset - (pageLines + 1) * lineWidth;
				startPage = savedPage;
			}

			// Any estimate at or before the body start is clamped to the first line of the
			// chapter.
			if (offset <= 3 + (pages.length + 1) * 4) {
				startPage = 0;
				offset = 3 + (pages.length + 1) * 4;
			}
		}
		// layoutPage runs with pageJump still 1, so no line is carried over and no next chapter is
		// loaded.
		layoutPage();
	}

	/**
	 * Body of the animation thread. It repeats ticks for the chapter-name scroll (mode 6), the
	 * bookmark overlay countdown and the drag-seek, calling repaint on each tick.
	 */
	public final void run() {
		Thread current = Thread.currentThread();
		while (true) {
			if (current != animThread) {
				return;
			}
			switch (mode) {
			// Scrolls a long volume name by lowering ReaderCanvas.scrollOffset every 300 ms until
			// it reaches 5, and then the thread ends itself.
			case 6:
				// 章节名过长时滚动显示
				System.out.println("执行了");
				if (ReaderCanvas.scrollOffset > 5) {
					ReaderCanvas.scrollOffset--;
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else
				{
					animThread = null;
				}
				demo.mainScreen.repaint();
				break;
			default:
				// Bookmark overlay, one tick per 100 ms: 7 becomes 5, which paint shows as the
				// saved message, then 5 becomes 3, which saves a bookmark, then 3 becomes 1. The
				// next tick finds 1 below 2 and returns to reading.
				if (animation != 99) {
					if (animation >= 2) {
						animation = animation - 2;
						if (animation == 3) {
							// 保存书签
							saveState(false);
						}
						try {
							demo.mainScreen.repaint();
							Thread.sleep(100);
						} catch (Exception e) {

						}
					} else {
						// End of the overlay: the thread clears animThread, so the loop returns on
						// the next check.
						mode = 0;
						pageJump = 0;
						animation = 0;
						animThread = null;
						demo.mainScreen.repaint();
					}
				} else {
					// animation 99 is the drag-seek mode. Each 300 ms tick moves progress by 3% of
					// the volume length, and index says which way: 1 is back, 2 is forward.
					pageJump = 0;
					if (index == 1) {
						// 每次移动总长度的 3%
						if (progress - (Integer
								.parseInt(ReaderCanvas.chapterNames[chapterCode / 10000 * 2 - 1])) * 3 / 100 > 0) {
							progress = progress - (Integer
									.parseInt(ReaderCanvas.chapterNames[chapterCode / 10000 * 2 - 1])) * 3 / 100;
						} else
							progress = (Integer
									.parseInt(ReaderCanvas.chapterNames[chapterCode / 10000 * 2 - 1])) * 2 / 100;
					} else if (progress + (Integer
							.parseInt(ReaderCanvas.chapterNames[chapterCode / 10000 * 2 - 1])) * 3 / 100 < Integer
							.parseInt(ReaderCanvas.chapterNames[chapterCode / 10000 * 2 - 1])) {
						progress = progress + (Integer
								.parseInt(ReaderCanvas.chapterNames[chapterCode / 10000 * 2 - 1])) * 3 / 100;
					} else
						progress = (Integer
								.parseInt(ReaderCanvas.chapterNames[chapterCode / 10000 * 2 - 1]));
					try {
						demo.mainScreen.repaint();
						Thread.sleep(300);
					} catch (Exception e) {
					}
				}
				break;
			}
		}
	}

	/**
	 * Handles a key press according to mode. Each of the confirm, back, down, right, left and up
	 * groups accepts several key codes. Most branches set mode, index, cursor or pageJump and call
	 * repaint, so paint does the actual layout and drawing.
	 */
	public final void onKeyPressed(int k) {
		switch (k) {
		// 确认 / 菜单键
		case -42:
		case -23:
		case -21:
		case 21:
			switch (mode) {
			// Opening the menu rewrites the full-screen label from the current fullScreen value
			// and resets the menu cursor.
			case 0: // 翻页状态按menu键显示状态菜单
				cursor = 0;
				animation = 0;
				switch (fullScreen) {
				case 0:
					mainMenu[1] = "全屏(开)";
					break;
				default:
					mainMenu[1] = "全屏(关)";
					break;
				}
				mode = 1;
				pageJump = 0;
				demo.mainScreen.repaint();
				break;
			case 1:
				switch (cursor) {
				case 0:
					mode = 20;
					pageJump = 0;
					index = 0;
					demo.mainScreen.repaint();
					break;
				case 1:
					mode = 0; // 设置全屏模式
					index = 0;
					pageJump = 0;
					switch (fullScreen) {
					case 0:
						fullScreen = 1;
						break;
					default:
						fullScreen = 0;
						break;
					}
					demo.mainScreen.repaint();
					break;
				case 2: // 设置字体
					mode = 3;
					pageJump = 0;
					index = 0;
					demo.mainScreen.repaint();
					break;
				case 3: // 更改皮肤
					mode = 4;
					pageJump = 0;
					index = 0;
					demo.mainScreen.repaint();
					break;
				case 4: // 书吧相关
					mode = 21;
					pageJump = 0;
					index = 0;
					demo.mainScreen.repaint();
					break;
				default:
					break;
				}
				break;
			case 3: // 更改字体大小
				// Sizes are index * 8, so the three items give 0, 8 and 16. Choosing the current
				// size does nothing.
				if ((index * 8) != demo.fontSize) {
					demo.fontSize = index * 8;
				} else
					break;
				demo.altFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						demo.fontSize);
				demo.altFontHeight = demo.altFont.getHeight();
				pageLines = (demo.screenHeight / demo.altFontHeight);
				// The shown page is laid out again in the new font from its own start. index 99
				// keeps startPage, and the cleared lines mean no line is carried over on this
				// forward layout.
				offset = savedOffset;
				startPage = savedPage;
				pageJump = 2;
				cursor = 0;
				index = 99;
				mode = 0;
				lines.removeAllElements();
				demo.mainScreen.repaint();
				break;
			case 4:// 更改皮肤
				// Pressing up or down in this menu has already applied the skin as a preview;
				// confirming keeps it.
				demo.skin = index;
				mode = 0;
				index = 0;
				cursor = 0;
				demo.mainScreen.repaint();
				break;
			case 6:
			{
				// Chapter-list entry i opens volume i + 1 at chapter 0, with chapterStart reset to
				// 0.
				chapterCode = (index + 1) * 10000;
				chapterStart = 0;
				index = 0;
				pageJump = 0;
				mode = 0;
				loadPending = true;
				demo.mainScreen.repaint();
				break;
			}
			case 7: // 读取书签
			{
				// Record 1 is not offered here: bookmark item i reads record i + 2, so at least
				// two records are needed.
				RecordStoreWrapper recordStore = new RecordStoreWrapper("xiaoyi");
				if (recordStore.getRecordCount() >= 2) {
					byte[] b = recordStore.readRecord(index + 2);
					ByteArrayInputStream bais = new ByteArrayInputStream(b);
					DataInputStream dis = new DataInputStream(bais);
					try {
						new SaveData().read(dis);
					} catch (Exception ex) {
					}
					// The chapter is loaded before the saved offsets are restored, so any reset
					// done by loadChapter is overwritten by the values that follow.
					chapterCode = SaveData.values[6];
					loadChapter(chapterCode);

					// SaveData.values is read in the same slot order that saveState writes: 0
					// savedOffset, 1 savedPage, 2 offset, 3 startPage, 4 fontSize, 5 skin, 6
					// chapterCode, 8 chapterStart, 9 progress.
					savedOffset = SaveData.values[0];
					savedPage = SaveData.values[1];
					offset = SaveData.values[2];
					startPage = SaveData.values[3];
					demo.fontSize = SaveData.values[4];
					demo.altFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
							demo.fontSize);
					demo.altFontHeight = demo.altFont.getHeight();
					pageLines = (demo.screenHeight / demo.altFontHeight);
					demo.skin = SaveData.values[5];
					chapterStart = SaveData.values[8];
					progress = SaveData.values[9];

					if (lines == null) {
						lines = new Vector();
					} else {
						lines.removeAllElements();
					}
					// The saved page lines are put back directly, and pageJump is 0, so the
					// bookmarked page is drawn as stored without a new layout.
					if (SaveData.names != null) {
						for (int i = 0; i < SaveData.names.length; i++) {
							lines.addElement(SaveData.names[i]);
						}
					}
					recordStore.close();
					mode = 0;
					index = 0;
					pageJump = 0;
					index = 9;
					fullScreen = 0;
					if (animThread == null) {
						animThread = new Thread(demo.mainScreen);
						animThread.start();
					}
					demo.mainScreen.repaint();
				} else {
					// With no bookmark records it returns to the main menu with cursor 3.
					recordStore.close();
					mode = 1;
					cursor = 3;
					pageJump = 0;
					demo.mainScreen.repaint();
				}
				break;
			}
			case 9:
				cursor = 0;
				pageJump = 0;
				mode = 0;
				demo.mainScreen.repaint();
				break;
			case 10:
				try {
					// Opens the link through the platform and then quits, whether or not the
					// request succeeded.
					demo.instance.platformRequest("http://reader.example/?fr=book");
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
				demo.quit();
				break;
			case 20:
				switch (index) {
				case 0: // 设置书签
					// Starts the same bookmark overlay countdown as the pound key.
					animation = 7;
					mode = 2;
					pageJump = 0;
					demo.mainScreen.repaint();
					if (animThread == null) {
						animThread = new Thread(demo.mainScreen);
						animThread.start();
					}
					break;
				case 1:
					mode = 7;
					index = 0;
					pageJump = 0;
					demo.mainScreen.repaint();
					break;
				case 2:
					// Opens the list on the current volume. A name whose width, without its
					// 4-digit count, is wider than the screen starts the scroll thread.
					index = chapterCode / 10000 - 1;
					mode = 6;
					pageJump = 0;
					if (demo.font.stringWidth(ReaderCanvas.chapterNames[index * 2].substring(0, ReaderCanvas.chapterNames[index * 2].length() - 4)) > demo.screenWidth) {
						ReaderCanvas.scrollOffset = ReaderCanvas.chapterNames[index * 2].length() - 4;
						if (animThread == null) {
							animThread = new Thread(demo.mainScreen);
							animThread.start();
						}
					}
					demo.mainScreen.repaint();
					break;
				default:
					break;
				}
				break;
			case 21:
				switch (index) {
				case 0:
					mode = 9;
					index = 0;
					pageJump = 0;
					demo.mainScreen.repaint();
					break;
				case 1:
					mode = 22;
					index = 0;
					pageJump = 0;
					demo.mainScreen.repaint();
					break;
				case 2:
					mode = 23;
					index = 0;
					pageJump = 0;
					demo.mainScreen.repaint();
					break;
				case 3:
					cursor = 0;
					animation = 0;
					mode = 10;
					pageJump = 0;
					demo.mainScreen.repaint();
					break;
				default:
					break;
				}
				break;
			case 22:
				try {
					// The device platform string is sent as ua. If it is missing, empty or throws,
					// "10000" is sent in its place.
					String property;
					try {
						property = System.getProperty("microedition.platform");
					} catch (Exception e) {
						property = "10000";
					}
					if (property == null || property.length() < 1) {
						property = "10000";
					}
					demo.instance.platformRequest("http://reader.example/online/?ua=" + property);
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 23:
				try {
					String property;
					try {
						property = System.getProperty("microedition.platform");
					} catch (Exception e) {
						property = "10000";
					}
					if (property == null || property.length() < 1) {
						property = "10000";
					}
					demo.instance.platformRequest("http://reader.example/rss/?ua=" + property);
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			return;
		// 返回键
		case -22:
		case -7:
		case 22:
			switch (mode) {
			case 0:
				// 保存信息,准备退出
				saveState(true);
				pageJump = 0;
				mode = 0;
				if(chapterCode/10000==1){
					animThread = null;
					ReaderCanvas.screenState = 1;
				}
				demo.reading = 0;
				demo.mainScreen.repaint();
				return;
			case 1:
				pageJump = 0;
				mode = 0;
				demo.mainScreen.repaint();
				return;
			case 3:
			case 20:
			case 21:
				break;
			// Back from the menu of submenus 3, 20 and 21 and from the skin menu ends in the
			// shared reset below; other modes return earlier.
			case 4: // 更改皮肤返回会恢复原始皮肤
				demo.skin = 0;
				break;
			case 10:
				// 退出系统
				demo.quit();
				return;
			default:
				animThread = null;
				pageJump = 0;
				mode = 0;
				demo.mainScreen.repaint();
				return;
			}
			pageJump = 0;
			index = 0;
			mode = 0;
			demo.mainScreen.repaint();
			return;
		// 向下
		case -6:
		case 6:
		case Canvas.KEY_NUM8:
			switch (mode) {
			case 0:
				// At the end of a chapter the next chapter or volume is loaded here, following the
				// same rule as in layoutPage. Unlike layoutPage, the lines are cleared, so the new
				// chapter starts on a clean page.
				if(startPage>=pages.length)
				{
					int length = Integer.parseInt(ReaderCanvas.chapterNames[chapterCode / 5000 - 2].substring(ReaderCanvas.chapterNames[chapterCode / 5000 - 2].length() - 4,ReaderCanvas.chapterNames[chapterCode / 5000 - 2].length()));
					if (startPage == pages.length && length - chapterCode%10000- 1 > 0) {
						pageJump = 2;
						chapterCode = (chapterCode + 1);
						// Computed before loadChapter, while chapter and pages still describe the
						// chapter being left.
						chapterStart = chapterStart + chapter.length() - 2 - (pages.length + 1) * 4;
						loadChapter(chapterCode);
						if(lines==null)
							lines = new Vector();
						else
							lines.removeAllElements();
						demo.mainScreen.repaint();
						break;
					} else if (length - chapterCode%10000 - 1 == 0) {
						if (chapterCode / 10000 < ReaderCanvas.chapterNames.length/2) {
							pageJump = 2;
							chapterCode = ((chapterCode / 10000) + 1) * 10000;
							loadChapter(chapterCode);
							chapterStart = 0;
						}else {
							pageJump = 0;
						}
						demo.mainScreen.repaint();

						break;
					}
				}
				System.out.println("------------------------------正常的下一页--------------------");
				pageJump = 2;
				demo.mainScreen.repaint();
				break;
			case 1:

				// The main-menu cursor wraps over the 5 items, 0 to 4.
				if (cursor == 4) {
					cursor = 0;
					animation = 0;
				} else {
					cursor++;
				}
				demo.mainScreen.repaint();
				break;
			case 3:
				if (index != 2) {
					index++;
				} else
					index = 0;
				demo.mainScreen.repaint();
				break;
			case 4:
				if (index < 4) {
					index++;
				} else
					index = 0;
				// Moving through skins applies each one at once as a preview.
				demo.skin = index;
				demo.mainScreen.repaint();
				break;
			case 6:
				// Wraps over the volumes, chapterNames.length / 2 entries.
				if (index == ReaderCanvas.chapterNames.length /2 - 1) {
					index = 0;
				} else {
					index++;
				}

				if (demo.font.stringWidth(ReaderCanvas.chapterNames[index * 2].substring(0, ReaderCanvas.chapterNames[index * 2].length() - 4)) > demo.screenWidth) {
					ReaderCanvas.scrollOffset = ReaderCanvas.chapterNames[index * 2].length() - 4;
					if (animThread == null) {
						animThread = new Thread(demo.mainScreen);
						animThread.start();
					}
				}

				demo.mainScreen.repaint();

				break;
			case 7:
			{
				RecordStoreWrapper recordStore = new RecordStoreWrapper("xiaoyi");
				// Bookmarks are records 2 to getRecordCount(), so index runs from 0 to count - 2
				// and then wraps.
				if (index == recordStore.getRecordCount() - 2) {
					index = 0;
				} else {
					index++;
				}
				recordStore.close();
				demo.mainScreen.repaint();
				break;
			}
			case 9:
				// Pages help by step = screenHeight / fontHeight - 2 lines. With 30 text lines and
				// a step of 8, index goes 0, 8, 16, then 16 + 30 % 8 = 22, and then it stops.
				if (index <= ReaderCanvas.textLines.length - 2 * (demo.screenHeight / demo.fontHeight - 2)) {
					index += (demo.screenHeight / demo.fontHeight - 2);
					demo.mainScreen.repaint();
				} else if (index < ReaderCanvas.textLines.length- (demo.screenHeight / demo.fontHeight - 2)) {
					index += (ReaderCanvas.textLines.length % (demo.screenHeight / demo.fontHeight - 2));
					demo.mainScreen.repaint();
				}
				break;
			case 20:
				if (index < 2) {
					index++;
				} else
					index = 0;
				demo.mainScreen.repaint();
				break;
			case 21:
				if (index < 3) {
					index++;
				} else
					index = 0;
				demo.mainScreen.repaint();
				break;
			case 22:
			{
				int text_lines = demo.screenHeight / demo.fontHeight;
				// index is a negative line scroll. Down moves it by text_lines - 1 while the text
				// has rows left, with the row count estimated as the text's full width divided by
				// the wrap width, plus 5.
				if (index - text_lines > -demo.font.stringWidth("\u7231\u4e66\u5427\u662f\u4e00\u6b3e\u4e13\u4e1a\u7684\u624b\u673a\u5c0f\u8bf4\u5728\u7ebf\u9605\u8bfb\u5668\uff0c\u514d\u8d39\u9605\u8bfb\u4e0a\u4e07\u4e2d\u6587\u539f\u521b\u5c0f\u8bf4\u3002</br>\u3010\u4e3b\u6253\u529f\u80fd\u3011</br>+\u8d85\u5f3a\u9884\u8bfb\uff0c\u6570\u636e\u538b\u7f29\u4f20\u8f93\uff0c\u7701\u6d41\u91cf\u7701\u94b1\u53c8\u65b9\u4fbf\uff1b</br>+100\u4e2a\u8d85\u5927\u4e66\u7b7e\u548c\u4e66\u67b6\uff0c\u8bfb\u4e66\u66f4\u8f7b\u677e\uff1b</br>+\u60a8\u5728\u4e66\u5427\u7684\u6bcf\u4e00\u4e2a\u52a8\u4f5c\uff0c\u90fd\u53ef\u80fd\u6210\u4e3a\u4eca\u65e5\u4e4b\u661f\uff0c\u9ad8\u9ad8\u7684\u6302\u5728\u52a8\u6001\u699c\u4e0a\uff1b</br>+\u7ed3\u8bc6\u4e66\u53cb\uff0c\u4f60\u4e0d\u518d\u5bc2\u5bde\uff1b</br>+\u8ff7\u4f60\u535a\u5ba2\u7b2c\u4e00\u65f6\u95f4\u8bb0\u4e0b\u60a8\u7684\u5fc3\u60c5\u65e5\u8bb0\u3002</br>\u3010\u58f0\u660e\u3011</br>\u4e66\u5427\u65d7\u4e0b\u4efb\u4f55\u8f6f\u4ef6\u5b8c\u5168\u514d\u8d39\uff0c\u8bf7\u53cb\u53cb\u653e\u5fc3\u4e0b\u8f7d\u4f7f\u7528\uff01</br>\u624b\u673a\u5730\u5740:http://reader.example/online</br>")
						/ (demo.screenWidth - demo.fontHeight) - 5) {
					index = index - text_lines + 1;
				}
				demo.mainScreen.repaint();
				break;
			}
			case 23:
			{
				int text_lines = demo.screenHeight / demo.fontHeight;
				if (index - text_lines > -demo.font.stringWidth("\u624b\u673a\u5c0f\u5175\u60a8\u7684\u624b\u673a\u8d44\u8baf\u4e13\u5bb6\uff0c\u901a\u8fc7\u5b83\u53ef\u4ee5\u7528\u624b\u673a\u65b9\u4fbf\u7684\u6d4f\u89c8\u548c\u8ba2\u9605\u65b0\u95fb\u3001\u535a\u5ba2\u3001\u8bba\u575b\u7b49\uff0c\u5177\u6709\u65f6\u5c1a\u3001\u4fbf\u6377\u3001\u968f\u65f6\u968f\u5730\u7b49\u7279\u70b9\u3002\u4e00\u90e8\u88c5\u6709\u624b\u673a\u5c0f\u5175\u7684\u624b\u673a\u7b49\u4e8e\u65e0\u9650\u7684\u9605\u8bfb\u4ea4\u53cb\u7a7a\u95f4\u3002</br>\u3010\u4e3b\u6253\u529f\u80fd\u3011</br>+8\u5927\u5206\u7c7b\u65b0\u95fb\u5b9e\u65f6\u770b\uff1b</br>+\u81ea\u5b9a\u4e49\u6dfb\u52a0RSS\u6e90(\u65b0\u95fb,QQ\u7a7a\u95f4,\u535a\u5ba2)\uff1b</br>+\u7ed3\u8bc6\u4e66\u53cb\uff0c\u4f60\u4e0d\u518d\u5bc2\u5bde\uff1b</br>+\u8ff7\u4f60\u535a\u5ba2\u7b2c\u4e00\u65f6\u95f4\u8bb0\u4e0b\u60a8\u7684\u5fc3\u60c5\u65e5\u8bb0\u3002</br>\u3010\u58f0\u660e\u3011</br>\u4e66\u5427\u65d7\u4e0b\u4efb\u4f55\u8f6f\u4ef6\u5b8c\u5168\u514d\u8d39\uff0c\u8bf7\u53cb\u53cb\u653e\u5fc3\u4e0b\u8f7d\u4f7f\u7528\uff01</br>\u624b\u673a\u5730\u5740:http://reader.example/rss</br>")
						/ (demo.screenWidth - demo.fontHeight) - 5) {
					index = index - text_lines + 1;
				}
				demo.mainScreen.repaint();
				break;
			}
			default:
				break;
			}
			return;
		// 打开子菜单 / 切换全屏
		case -5:
		case 5:
		case Canvas.KEY_NUM6:
			// In the menu this opens the submenu for the cursor; full screen (cursor 1) has no
			// submenu. In reading mode it toggles full screen.
			if (mode == 1) {
				index = 0;
				switch (cursor) {
				case 0:
					mode = 20;
					break;
				case 2:
					mode = 3;
					break;
				case 3: // 更改皮肤
					mode = 4;
					break;
				case 4: // 书吧相关
					mode = 21;
					break;
				default:
					break;
				}
				demo.mainScreen.repaint();
				return;
			}
			if (mode == 0) {
				switch (fullScreen) {
				case 0:
					fullScreen = 1;
					break;
				default:
					fullScreen = 0;
					break;
				}
				pageJump = 0;
				mode = 0;
				index = 0;
				cursor = 0;
				demo.mainScreen.repaint();
			}
			break;
		// 关闭子菜单 / 切换全屏
		case -2:
		case 2:
		case Canvas.KEY_NUM4:
			// From a submenu this goes back to the main menu, and in reading mode it toggles full
			// screen; other modes ignore it.
			if (mode != 3 && mode != 4 && mode != 20 && mode != 21) {
				if (mode == 0) {
					switch (fullScreen) {
					case 0:
						fullScreen = 1;
						break;
					default:
						fullScreen = 0;
						break;
					}
					pageJump = 0;
					mode = 0;
					index = 0;
					cursor = 0;
					demo.mainScreen.repaint();
					return;
				}
				break;
			}
			mode = 1;
			demo.mainScreen.repaint();
			return;
		// 向上
		case -1:
		case 1:
		case Canvas.KEY_NUM2:
			switch (mode) {
			case 0:
				// On the first page of a chapter that is not chapter 0, the previous chapter is
				// loaded and the view is placed after its last line, and pageJump 1 lays out its
				// final page backwards.
				if (savedPage == 0 && chapterCode % 10000 > 0
						&& savedOffset <= 3 + (pages.length + 1) * 4) {
					pageJump = 1;
					chapterCode = chapterCode - 1;
					loadChapter(chapterCode);
					// After the load, chapter is the previous chapter, so its body length is
					// subtracted to give its starting count.
					chapterStart = chapterStart - chapter.length() + 2
							+ (pages.length + 1) * 4;
					savedPage = pages.length - 1;
					savedOffset = 2 + (pages.length + 1) * 4 + pages[savedPage];
					demo.mainScreen.repaint();
					break;
				}
				if (savedPage <= 0 && chapterCode % 10000 == 0
						&& savedOffset <= 3 + (pages.length + 1) * 4) {
					// At chapter 0 of volume 2 or later, the last chapter of the previous volume
					// is opened. For example, from volume 3 the code becomes 20000, and a chapter
					// count of 12 read from slot 20000 / 5000 - 2 = 2 gives 20011. In volume 1
					// nothing happens.
					if (chapterCode / 10000 > 1) {
						pageJump = 1;
						chapterCode = ((chapterCode / 10000) - 1) * 10000;
						System.out.println(chapterCode);
						chapterCode += Integer.parseInt(ReaderCanvas.chapterNames[chapterCode / 5000 - 2]
										.substring(ReaderCanvas.chapterNames[chapterCode / 5000 - 2].length() - 4,ReaderCanvas.chapterNames[chapterCode / 5000 - 2].length())) - 1;
						System.out.println(chapterCode);
						loadChapter(chapterCode);
						savedPage = pages.length - 1;
						savedOffset = (pages.length + 2) * 4 + pages[savedPage];
						// chapterStart is estimated as the volume total minus about one screen of
						// characters, not counted exactly.
						chapterStart = Integer.parseInt(ReaderCanvas.chapterNames[chapterCode / 10000 * 2 - 1]) - demo.screenWidth/demo.altFont.getHeight() * (pageLines + 1);
					} else
						pageJump = 0;
					demo.mainScreen.repaint();
					break;
				}
				pageJump = 1;
				demo.mainScreen.repaint();
				break;
			case 1:
				if (cursor == 0) {
					cursor = 4;
				} else {
					cursor--;
					if (animation > cursor) {
						animation--;
					}
				}
				demo.mainScreen.repaint();
				break;
			case 3:
				if (index > 0) {
					index--;
				} else
					index = 2;
				demo.mainScreen.repaint();
				break;
			case 4:
				if (index > 0) {
					index--;
				} else
					index = 4;
				demo.skin = index;
				demo.mainScreen.repaint();
				break;
			case 6:
				if (index == 0) {
					index = ReaderCanvas.chapterNames.length/2 - 1;
				} else {
					index--;
				}
				if (demo.font.stringWidth(ReaderCanvas.chapterNames[index * 2].substring(0, ReaderCanvas.chapterNames[index * 2].length() - 4)) > demo.screenWidth) {
					ReaderCanvas.scrollOffset = ReaderCanvas.chapterNames[index * 2].length() - 4;
					if (animThread == null) {
						animThread = new Thread(demo.mainScreen);
						animThread.start();
					}
				}
				demo.mainScreen.repaint();
				break;
			case 7:
			{
				RecordStoreWrapper recordStore = new RecordStoreWrapper("xiaoyi");
				if (index == 0) {
					// Wraps up from the first bookmark to the last, index count - 2.
					index = recordStore.getRecordCount() - 2;
				} else {
					index--;
				}
				demo.mainScreen.repaint();
				recordStore.close();
				break;
			}
			case 9:
				if (index >= demo.screenHeight / demo.fontHeight - 2) {
					index = index - demo.screenHeight / demo.fontHeight + 2;
				} else
					index = 0;
				demo.mainScreen.repaint();
				break;
			case 20:
				if (index > 0) {
					index--;
				} else
					index = 2;
				demo.mainScreen.repaint();
				break;
			case 21:
				if (index > 0) {
					index--;
				} else
					index = 3;
				demo.mainScreen.repaint();
				break;
			case 22:
			case 23:
			{
				int text_lines = demo.screenHeight / demo.fontHeight;
				// Scrolls the info text back by one screen, and never above its top line (index
				// 0).
				if (index + text_lines < 0)
					index += text_lines;
				else
					index = 0;
				demo.mainScreen.repaint();
				break;
			}
			default:
				break;
			}
			return;
		// Starts the bookmark overlay; run saves the bookmark when the countdown reaches 3.
		case Canvas.KEY_POUND: // 设置书签
			animation = 7;
			mode = 2;
			pageJump = 0;
			if (animThread == null) {
				animThread = new Thread(demo.mainScreen);
				animThread.start();
			}
			demo.mainScreen.repaint();
			return;
		// Cycles the skin through 0 to 4.
		case Canvas.KEY_STAR:
			if (demo.skin < 4) {
				demo.skin++;
			} else {
				demo.skin = 0;
			}
			pageJump = 0;
			demo.mainScreen.repaint();
			return;
		case Canvas.KEY_NUM0:
			// Adds 4 to a skin below 4 and subtracts 4 from any other; for example 0 becomes 4 and
			// 4 becomes 0.
			if (demo.skin < 4) {
				demo.skin = demo.skin + 4;
			} else {
				demo.skin = demo.skin - 4;
			}
			pageJump = 0;
			demo.mainScreen.repaint();
			return;
		case Canvas.KEY_NUM1:
			switch (fullScreen) {
			case 0:
				fullScreen = 1;
				break;
			default:
				fullScreen = 0;
				break;
			}
			pageJump = 0;
			mode = 0;
			index = 0;
			cursor = 0;
			demo.mainScreen.repaint();
			return;
		case Canvas.KEY_NUM5: // 章节列表
			index = chapterCode / 10000 - 1;
			mode = 6;
			pageJump = 0;
			demo.mainScreen.repaint();
			return;
		case Canvas.KEY_NUM7: // 更改字体
			mode = 3;
			pageJump = 0;
			index = 0;
			animation = 0;
			// cursor 2 places the main-menu highlight on the font item, which drawTextPage shows
			// behind the font menu.
			cursor = 2;
			demo.mainScreen.repaint();
			return;
		case Canvas.KEY_NUM9: // 读取书签
			mode = 7;
			index = 0;
			pageJump = 0;
			demo.mainScreen.repaint();
			return;
		default:
			break;
		}
	}

	/**
	 * A long press in reading mode starts the drag-seek. It shows the overlay (mode 2, animation
	 * 99), and index tells run which way to move progress.
	 */
	public final void onKeyHold(int key) {
		if (mode == 0) {
			// 进入滑动
			animation = 99;
			mode = 2;
			// If full screen was off it is turned on for the seek, and cursor 99 records this so
			// that the key release can turn it off again.
			if (fullScreen == 0) {
				cursor = 99;
				fullScreen = 1;
			}
			switch (key) {
			case -6:
			case Canvas.KEY_NUM8:
				index = 2;
				// 启动线程
				if (animThread == null) {
					animThread = new Thread(demo.mainScreen);
					animThread.start();
				}
				break;
			case -1:
			case Canvas.KEY_NUM1:
				// 上翻
				if (chapterCode % 10000 == 0 && savedOffset == 2
						+ (pages.length + 1) * 4)
					break;
				index = 1;
				// 启动线程
				if (animThread == null) {
					animThread = new Thread(demo.mainScreen);
					animThread.start();
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Ends a drag-seek when one of the seek keys is released. It loads the chapter that holds
	 * progress, turns progress into an offset inside it, and leaves pageJump set so the next paint
	 * lays out that page.
	 */
	public final void onKeyReleased(int kCode) {
		// On release, the chapter that holds progress is found, and that chapter and offset are
		// loaded.
		if (animation == 99 && pageJump == 0
				&& (kCode == -1 || kCode == -2 || kCode == -6 || kCode == Canvas.KEY_NUM1 || kCode == Canvas.KEY_NUM8)) {
			animation = 0;
			animThread = null;
			// If the seek began at the start of the volume, the position is left as it was.
			if (chapterCode % 10000 != 0 || savedOffset != 2 + (pages.length + 1) * 4) {
				// progress at exactly 2% is the lower clamp of a backward seek. It is treated as
				// "go to the start of the volume".
				if (progress != Integer.parseInt(ReaderCanvas.chapterNames[chapterCode / 10000 * 2 - 1]) * 2 / 100){
				if (progress < chapterStart)
				{
					// Moving backwards: chapters are loaded one at a time until progress is at or
					// past the chapter's starting count.
					for (int i = chapterCode % 10000; i >=0; i--) {
						if (progress >= chapterStart) {
							offset = progress - chapterStart + 2
									+ (pages.length + 1) * 4;
							break;
						}
						chapterCode--;
						loadChapter(chapterCode);
						chapterStart = chapterStart - chapter.length() + 2
								+ (pages.length + 1) * 4;
					}
					// pageJump 1 lays out the page that ends near the target, counting back from
					// the savedOffset set below.
					pageJump = 1;
				}
				else {
					// Moving forwards: chapters are loaded one at a time until progress falls
					// inside the chapter's body, bounded by the volume's chapter count.
					for (int i = chapterCode % 10000; i < Integer.parseInt(ReaderCanvas.chapterNames[chapterCode / 5000 - 2].substring(ReaderCanvas.chapterNames[chapterCode / 5000 - 2].length() - 4,ReaderCanvas.chapterNames[chapterCode / 5000 - 2].length())); i++) {
						if (progress <= chapterStart + chapter.length()
								- 2 - (pages.length + 1) * 4) {
							offset = progress - chapterStart + 2
									+ (pages.length + 1) * 4;
							break;
						}
						chapterCode++;
						chapterStart = chapterStart + chapter.length() - 2
								- (pages.length + 1) * 4;
						loadChapter(chapterCode);
					}
					// pageJump 2 lays out forward, starting at the target offset.
					pageJump = 2;
					// progress at exactly the volume total lands on the final page and lays it out
					// backwards.
					if(progress==Integer.parseInt(ReaderCanvas.chapterNames[chapterCode / 10000 * 2 - 1]))
					{
						offset = 2 + (pages.length + 1) * 4 + pages[pages.length - 1];
						pageJump = 1;
					}
				}
				}else {
					// The 2% value reloads chapter 0 of the volume from its first line.
					chapterCode=(chapterCode / 10000 )* 10000;
					chapterStart=0;
					loadChapter(chapterCode);
					pageJump = 2;
					offset = 2 + (pages.length + 1) * 4;
					startPage = 0;
				}

				// Finds the source line that holds the new offset; the result is saved as the page
				// start, and index 99 below makes layoutPage keep it.
				for (int i = 0; i < pages.length; i++) {
					if (offset <= 2 + (pages.length + 1) * 4 + pages[i]) {
						startPage = i;
						break;
					}
				}
				savedOffset = offset;
				savedPage = startPage;
				mode = 0;
				if (cursor == 99)
					fullScreen = 0;


				index = 99;
				// Clearing the lines stops layoutPage from carrying an old line onto the new page.
				lines.removeAllElements();
			}
			else {
				mode = 0;
				pageJump = 0;
			}
			mode = 0;
			cursor = 0;
			demo.mainScreen.repaint();
		}
	}

	/**
	 * Draws the page and scroll bar, and then the main-menu box in the lower left: ml rows, with
	 * option op highlighted. The box width comes from the first option's width + 20.
	 */
	public final void drawTextPage(Graphics g, int ml, int op, String[] options)
	{
		for (int i = 0; i < lines.size() && i < pageLines; i++) {
			g.drawString(lines.elementAt(i).toString(), 3, demo.altFontHeight
					* i + demo.altFontHeight / 2, Graphics.TOP | Graphics.LEFT);
		}
		// This scroll-bar call still uses the field offset, because the local offset below, a
		// pixel y value, is declared after it.
		demo.mainScreen.drawScrollBar(g, chapterStart + offset - 2 - (pages.length + 1) * 4, (Integer.parseInt(ReaderCanvas.chapterNames[chapterCode / 10000 * 2 - 1])),	demo.skin);
		g.setFont(demo.font);
		// Top of the box: for screenHeight 208, fontHeight 12 and ml 5, it is 208 - 70 - 8 - 12 -
		// 7 = 111.
		int offset = demo.screenHeight - ml * (demo.fontHeight + 2) - 8
				- demo.fontHeight - 7;
		int mostWidth = demo.font.stringWidth(options[0]) + 20;// 求选项的最大宽度
		// 设置菜单混合背景
		g.setColor(ReaderCanvas.backgroundColors[demo.skin]);
		g.fillRect(0, offset, mostWidth - 4, demo.screenHeight - offset);
		g.setColor(ReaderCanvas.palette[demo.skin * 6 + 5]);
		// 向内缩小3像素
		g.fillRect(1, offset + 1, mostWidth - 7, demo.screenHeight - offset
				+ 1);
		// 绘制菜单框
		g.setColor(ReaderCanvas.accentColors[demo.skin]);
		g
				.drawRect(1, offset + 1, mostWidth - 7, demo.screenHeight
						- offset + 1);
		// 绘制文字
		g.setColor(ReaderCanvas.textColors[demo.skin]);
		for (int i = 0; i < options.length; i++) {
			g.drawString(options[i], 8, offset + 8 + i
					* (2 + demo.fontHeight),
					Graphics.TOP | Graphics.LEFT);
		}

		// The highlight bar for row op is filled and outlined with the skin's two extra colours,
		// and the selected label is then drawn again over it in white.
		g.setColor(ReaderCanvas.extraColors[demo.skin * 2]);
		g
				.fillRect(5, offset + 5 + op * (demo.fontHeight + 2),
						mostWidth - 16, demo.fontHeight + 2);
		g.setColor(ReaderCanvas.extraColors[demo.skin * 2 + 1]);
		g
				.drawRect(5, offset + 5 + op * (demo.fontHeight + 2),
						mostWidth - 16, demo.fontHeight + 2);

		// 绘制选择框
		g.setColor(0xffffff);
		g.drawString(options[op], 8, offset + 8 + op
				* (2 + demo.fontHeight), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws a submenu box to the right of the main menu. boxX is the title width + 15, so the box
	 * starts past the first main-menu label. When highlight is false, the list is drawn without a
	 * selected row.
	 */
	public final static void drawMenu(Graphics g, int ml, int op, int rows,
			int selected, String title, String[] items, boolean highlight) {
		int offset = demo.screenHeight - rows * (demo.fontHeight + 2)
				- 8 - demo.fontHeight - 7;
		// When more main-menu rows remain below the selected item than the submenu has rows, the
		// box is raised to start on the selected item's row. For example, ml 5, op 0 and rows 3
		// give 5 rows, so the top lines up with the main menu's top.
		if (ml - op > rows)
			offset = demo.screenHeight - (ml - op) * (demo.fontHeight + 2)
					- 8 - demo.fontHeight - 7;
		int boxX = demo.font.stringWidth(title) + 15;
		int mostWidth = demo.font.stringWidth(items[0]) + 20;// 求选项的最大宽度
		int mostHeight = rows * (demo.fontHeight + 2) + 7;
		// 设置菜单混合背景
		g.setColor(ReaderCanvas.backgroundColors[demo.skin]);
		g.fillRect(boxX, offset, mostWidth - 4, mostHeight);
		g.setColor(ReaderCanvas.palette[demo.skin * 6 + 5]);
		// 向内缩小3像素
		g.fillRect(boxX + 1, offset + 1, mostWidth - 7, mostHeight + 1);
		// 绘制菜单框
		g.setColor(ReaderCanvas.accentColors[demo.skin]);
		g.drawRect(boxX + 1, offset + 1, mostWidth - 7, mostHeight + 1);
		// 绘制文字
		g.setColor(ReaderCanvas.textColors[demo.skin]);
		for (int i = 0; i < items.length; i++) {
			g.drawString(items[i], boxX + 8, offset + 8 + i
					* (2 + demo.fontHeight), Graphics.TOP
					| Graphics.LEFT);
		}
		if (highlight) {
			g.setColor(ReaderCanvas.extraColors[demo.skin * 2]);
			g.fillRect(boxX + 5, offset + 5 + selected
					* (demo.fontHeight + 2), mostWidth - 16, demo.fontHeight + 2);
			g.setColor(ReaderCanvas.extraColors[demo.skin * 2 + 1]);
			g.drawRect(boxX + 5, offset + 5 + selected
					* (demo.fontHeight + 2), mostWidth - 16, demo.fontHeight + 2);

			// 绘制选择框
			g.setColor(0xffffff);
			g.drawString(items[selected], boxX + 8, offset + 8 + selected
					* (2 + demo.fontHeight), Graphics.TOP
					| Graphics.LEFT);
		}
	}

	/**
	 * Loads and lays out the chapter first if needed, then handles pageJump, then draws the screen
	 * for mode.
	 */
	public final void paint(Graphics g) {
		// 首先进行赋值操作
		if (loadPending) {
			loadChapter(chapterCode);
			if (pageJump != 4)
				layoutPage();
			saveState(true);
		}
		// pageJump 1 and 2 are not cleared here, so each later paint with that value lays out
		// again. Handlers that only want a redraw set pageJump to 0 first.
		switch (pageJump) {
		case 1:
			layoutPrevPage();
			break;
		case 2:
			layoutPage();
			break;
		case 4:
			pageJump = 0;
			break;
		default:
			break;
		}
		// 绘制程序
		if (mode != 2 && index != 99) {
			g.setColor(ReaderCanvas.backgroundColors[demo.skin]);
			g.fillRect(0, 0, demo.screenWidth, demo.screenHeight);
			g.setColor(ReaderCanvas.textColors[demo.skin]);
		}
		switch (mode) {
		case 0:
			// 首先绘制已经生成的行
			for (int i = 0; i < lines.size() && i < pageLines; i++) {
				g.drawString(lines.elementAt(i).toString(), 3, demo.altFontHeight
						* i + demo.altFontHeight / 2, Graphics.TOP | Graphics.LEFT);
			}
			demo.mainScreen.drawScrollBar(g, chapterStart + offset - 2 - (pages.length + 1) * 4, (Integer.parseInt(ReaderCanvas.chapterNames[chapterCode / 10000 * 2 - 1])),	demo.skin);
			if (fullScreen == 0) {
				demo.mainScreen.drawSoftKeys(g, "用户模式", "选项", "返回",
						false);
			}
			break;
		case 1: // 弹出的菜单显示
			// In the plain menu, the submenu for the cursor is shown as a preview without a
			// highlight; cursor 1 has none.
			drawTextPage(g, 5, cursor, mainMenu);
			switch (cursor) {
			case 0:
				drawMenu(g, 5, cursor, 3, index, mainMenu[0], bookmarkMenu,
						false);
				break;
			case 2:
				drawMenu(g, 5, cursor, 3, index, mainMenu[0], fontSizeMenu,
						false);
				break;
			case 3:
				drawMenu(g, 5, cursor, 5, index, mainMenu[0], skinMenu,
						false);
				break;
			case 4:
				drawMenu(g, 5, cursor, 4, index, mainMenu[0], aboutMenu,
						false);
				break;
			default:
				break;
			}
			demo.mainScreen.drawSoftKeys(g, "", "选择", "取消", false);
			break;
		case 2:// 自定义动画显示
			// Only the bookmark message (5) and the seek (99) redraw the page and a bottom bar;
			// other countdown values leave the last frame on screen.
			if (animation == 5 || animation == 99) {
				g.setColor(ReaderCanvas.backgroundColors[demo.skin]);
				g.fillRect(0, 0, demo.screenWidth, demo.screenHeight);
				g.setColor(ReaderCanvas.textColors[demo.skin]);
				for (int i = 0; i < lines.size() && i < pageLines; i++) {
					g.drawString(lines.elementAt(i).toString(), 3,
							demo.altFontHeight * i + demo.altFontHeight / 2, Graphics.TOP | Graphics.LEFT);
				}
				demo.mainScreen.drawScrollBar(g, chapterStart + offset - 2 - (pages.length + 1) * 4, (Integer.parseInt(ReaderCanvas.chapterNames[chapterCode / 10000 * 2 - 1])),
						demo.skin);
				g.setFont(demo.font);
				// 绘制底部控制区
				g.setColor(ReaderCanvas.palette[demo.skin * 6 + 5]);
				g.fillRect(0, demo.screenHeight - demo.fontHeight - 4,
						demo.screenWidth, demo.fontHeight + 4);
				g.setColor(ReaderCanvas.palette[demo.skin * 6 + 0]);
				g.fillRect(1, demo.screenHeight - demo.fontHeight - 6,
						demo.screenWidth - 2, (demo.fontHeight + 4) / 4);
				g.setColor(ReaderCanvas.palette[demo.skin * 6 + 1]);
				g.fillRect(1, demo.screenHeight - demo.fontHeight - 6 + (demo.fontHeight + 4)
						/ 4 - 1, demo.screenWidth - 2, (demo.fontHeight + 4) / 4);
				g.setColor(ReaderCanvas.palette[demo.skin * 6 + 2]);
				g.fillRect(1, demo.screenHeight - demo.fontHeight - 6 + (demo.fontHeight + 4)
						* 1 / 2 - 2, demo.screenWidth - 2, (demo.fontHeight + 4) / 4);
				g.setColor(ReaderCanvas.palette[demo.skin * 6 + 3]);
				g.fillRect(1, demo.screenHeight - demo.fontHeight - 6 + (demo.fontHeight + 4)
						* 3 / 4 - 3, demo.screenWidth - 2, (demo.fontHeight + 4) / 4);
				// 绘制上分割线
				g.setColor(ReaderCanvas.accentColors[demo.skin]);
				g.fillRect(0, demo.screenHeight - demo.fontHeight - 5,
						demo.screenWidth, 1);

				g.setColor(ReaderCanvas.textColors[demo.skin]);

				// For the percentage, progress 12345 in a volume of 50000 gives 1234500 / 50000 =
				// 24%.
				switch (animation) {
				case 5:
					g.drawString("设置书签成功", demo.screenWidth / 2, demo.screenHeight - 3,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;
				case 99:
					// progress * 100 is done before the division, giving an integer percentage
					// without rounding.
					g.drawString("当前进度："
									+ (100 * progress / (Integer
											.parseInt(ReaderCanvas.chapterNames[chapterCode / 10000 * 2 - 1])))
									+ "%", demo.screenWidth / 2, demo.screenHeight - 3,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;
				default:
					break;
				}
			}
			break;
		case 3:
			drawTextPage(g, 5, cursor, mainMenu);
			drawMenu(g, 5, cursor, 3, index, mainMenu[0], fontSizeMenu,
					true);
			demo.mainScreen.drawSoftKeys(g, "更改字号", "选择", "取消",
					false);
			break;
		case 4:
			drawTextPage(g, 5, cursor, mainMenu);
			drawMenu(g, 5, cursor, 5, index, mainMenu[0], skinMenu, true);
			demo.mainScreen.drawSoftKeys(g, "更改皮肤", "选择", "取消",
					false);
			break;
		case 6:
			demo.mainScreen.drawChapterList(g, index, demo.skin);
			break;
		case 7:
			demo.mainScreen.drawBookmarks(g, index, demo.skin);
			break;
		case 8:
			break;
		case 9:
			demo.mainScreen.drawHelp(g, index, demo.skin);
			break;
		case 10:
			for (int i = 0; i < lines.size() && i < pageLines; i++) {
				g.drawString(lines.elementAt(i).toString(), 3, demo.altFontHeight
						* i + demo.altFontHeight / 2, Graphics.TOP | Graphics.LEFT);
			}
			demo.mainScreen.drawScrollBar(g, chapterStart + offset - 2 - (pages.length + 1) * 4, (Integer.parseInt(ReaderCanvas.chapterNames[chapterCode / 10000 * 2 - 1])),	demo.skin);
			demo.mainScreen.drawConfirm(g, demo.skin);
			demo.mainScreen.drawSoftKeys(g, "", "访问", "退出", false);
			break;
		case 20:
			drawTextPage(g, 5, cursor, mainMenu);
			drawMenu(g, 5, cursor, 3, index, mainMenu[0], bookmarkMenu, true);
			demo.mainScreen.drawSoftKeys(g, mainMenu[0], "选择", "取消",
					false);
			break;
		case 21:
			drawTextPage(g, 5, cursor, mainMenu);
			drawMenu(g, 5, cursor, 4, index, mainMenu[0], aboutMenu, true);
			demo.mainScreen.drawSoftKeys(g, "书吧相关", "选择", "取消",
					false);
			break;
		case 22:
			// index at or below 0 shifts the text up by whole lines, so the down and up keys
			// scroll it.
			drawWrappedText(g, "\u7231\u4e66\u5427\u662f\u4e00\u6b3e\u4e13\u4e1a\u7684\u624b\u673a\u5c0f\u8bf4\u5728\u7ebf\u9605\u8bfb\u5668\uff0c\u514d\u8d39\u9605\u8bfb\u4e0a\u4e07\u4e2d\u6587\u539f\u521b\u5c0f\u8bf4\u3002</br>\u3010\u4e3b\u6253\u529f\u80fd\u3011</br>+\u8d85\u5f3a\u9884\u8bfb\uff0c\u6570\u636e\u538b\u7f29\u4f20\u8f93\uff0c\u7701\u6d41\u91cf\u7701\u94b1\u53c8\u65b9\u4fbf\uff1b</br>+100\u4e2a\u8d85\u5927\u4e66\u7b7e\u548c\u4e66\u67b6\uff0c\u8bfb\u4e66\u66f4\u8f7b\u677e\uff1b</br>+\u60a8\u5728\u4e66\u5427\u7684\u6bcf\u4e00\u4e2a\u52a8\u4f5c\uff0c\u90fd\u53ef\u80fd\u6210\u4e3a\u4eca\u65e5\u4e4b\u661f\uff0c\u9ad8\u9ad8\u7684\u6302\u5728\u52a8\u6001\u699c\u4e0a\uff1b</br>+\u7ed3\u8bc6\u4e66\u53cb\uff0c\u4f60\u4e0d\u518d\u5bc2\u5bde\uff1b</br>+\u8ff7\u4f60\u535a\u5ba2\u7b2c\u4e00\u65f6\u95f4\u8bb0\u4e0b\u60a8\u7684\u5fc3\u60c5\u65e5\u8bb0\u3002</br>\u3010\u58f0\u660e\u3011</br>\u4e66\u5427\u65d7\u4e0b\u4efb\u4f55\u8f6f\u4ef6\u5b8c\u5168\u514d\u8d39\uff0c\u8bf7\u53cb\u53cb\u653e\u5fc3\u4e0b\u8f7d\u4f7f\u7528\uff01</br>\u624b\u673a\u5730\u5740:http://reader.example/online</br>",
					3, index * demo.fontHeight + demo.fontHeight / 2,
					demo.screenWidth - demo.fontHeight, demo.fontHeight);
			demo.mainScreen.drawSoftKeys(g, "爱书吧", "查看", "返回",
					false);
			break;
		case 23:
			drawWrappedText(g, "\u624b\u673a\u5c0f\u5175\u60a8\u7684\u624b\u673a\u8d44\u8baf\u4e13\u5bb6\uff0c\u901a\u8fc7\u5b83\u53ef\u4ee5\u7528\u624b\u673a\u65b9\u4fbf\u7684\u6d4f\u89c8\u548c\u8ba2\u9605\u65b0\u95fb\u3001\u535a\u5ba2\u3001\u8bba\u575b\u7b49\uff0c\u5177\u6709\u65f6\u5c1a\u3001\u4fbf\u6377\u3001\u968f\u65f6\u968f\u5730\u7b49\u7279\u70b9\u3002\u4e00\u90e8\u88c5\u6709\u624b\u673a\u5c0f\u5175\u7684\u624b\u673a\u7b49\u4e8e\u65e0\u9650\u7684\u9605\u8bfb\u4ea4\u53cb\u7a7a\u95f4\u3002</br>\u3010\u4e3b\u6253\u529f\u80fd\u3011</br>+8\u5927\u5206\u7c7b\u65b0\u95fb\u5b9e\u65f6\u770b\uff1b</br>+\u81ea\u5b9a\u4e49\u6dfb\u52a0RSS\u6e90(\u65b0\u95fb,QQ\u7a7a\u95f4,\u535a\u5ba2)\uff1b</br>+\u7ed3\u8bc6\u4e66\u53cb\uff0c\u4f60\u4e0d\u518d\u5bc2\u5bde\uff1b</br>+\u8ff7\u4f60\u535a\u5ba2\u7b2c\u4e00\u65f6\u95f4\u8bb0\u4e0b\u60a8\u7684\u5fc3\u60c5\u65e5\u8bb0\u3002</br>\u3010\u58f0\u660e\u3011</br>\u4e66\u5427\u65d7\u4e0b\u4efb\u4f55\u8f6f\u4ef6\u5b8c\u5168\u514d\u8d39\uff0c\u8bf7\u53cb\u53cb\u653e\u5fc3\u4e0b\u8f7d\u4f7f\u7528\uff01</br>\u624b\u673a\u5730\u5740:http://reader.example/rss</br>",
					3, index * demo.fontHeight + demo.fontHeight / 2,
					demo.screenWidth - demo.fontHeight, demo.fontHeight);
			demo.mainScreen.drawSoftKeys(g, "手机小兵", "查看", "返回",
					false);
			break;
		default:
			break;
		}
	}

	// 按 </br> 分段并按宽度折行绘制文字
	public final static void drawWrappedText(Graphics g, String text, int x1,
			int y1, int width, int lineHeight) {
		g.setFont(demo.font); // draw in the font the lines are measured with
		// k counts the screen lines drawn so far; line k is drawn at y1 + k * lineHeight.
		int k = 0;
		// Each pass takes the text up to the next "</br>" and then skips its 5 characters. The
		// text must end with "</br>", because otherwise indexOf returns -1 and substring throws.
		for (int i = 0; i < text.length(); i += 5) {
			int start = i;
			i = text.indexOf("</br>", start);
			String subString = text.substring(start, i);
			if (demo.font.stringWidth(subString) > width) {
				int s2 = 0;
				// A segment that is too wide is cut at the first end m, from 4 on, whose piece
				// from s2 is wider than width, and that piece is drawn. Once the rest fits, it is
				// drawn as the segment's last line.
				for (int m = 4; m <= subString.length(); m++) {
					if (demo.font.stringWidth(subString.substring(s2, m)) > width) {
						g.drawString(subString.substring(s2, m), x1, y1
								+ k * lineHeight, Graphics.TOP | Graphics.LEFT);
						k++;
						s2 = m;
						if (m == subString.length())
							break;
						if (demo.font.stringWidth(subString.substring(m,
								subString.length())) <= width) {
							g.drawString(subString.substring(m, subString
									.length()), x1, y1 + k * lineHeight, Graphics.TOP | Graphics.LEFT);
							k++;
							break;
						}
					}
				}
			} else {
				g.drawString(subString, x1, y1 + k * lineHeight, Graphics.TOP | Graphics.LEFT);
				k++;
			}
		}
	}

	/**
	 * Prepares for a new book or a return: lines is created or emptied, and chapter and pages are
	 * dropped, so loadChapter must run before the next layout. The animation thread is stopped.
	 */
	public final void reset() {
		if (lines == null) {
			lines = new Vector();
		} else {
			lines.removeAllElements();
		}
		chapter = null;
		pages = null;
		animThread = null;
	}

	/**
	 * Packs the current position, font, skin and page lines into SaveData, in the slot order that
	 * the bookmark loader reads, and hands the bytes to the record store. true is used for the
	 * auto-saved state and false for a user bookmark.
	 */
	public final void saveState(boolean init) {
		// Set to 1 before each save, for ReaderCanvas to read.
		ReaderCanvas.savedCount = 1;
		RecordStoreWrapper recordStore = new RecordStoreWrapper("xiaoyi");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// progress is computed again here, so the saved progress matches the saved offset.
		progress = chapterStart + offset - 2 - (pages.length + 1) * 4;
		SaveData.values[0] = savedOffset;
		SaveData.values[1] = savedPage;
		SaveData.values[2] = offset;
		SaveData.values[3] = startPage;
		SaveData.values[4] = demo.fontSize;
		SaveData.values[5] = demo.skin;
		SaveData.values[6] = chapterCode;
		// Slot 7 holds the line count that goes with the names array written next.
		SaveData.values[7] = lines.size();
		SaveData.values[8] = chapterStart;
		SaveData.values[9] = progress;
		SaveData.names = new String[lines.size()];
		for (int j = 0; j < lines.size(); j++) {
			SaveData.names[j] = lines.elementAt(j).toString();
		}
		// A failure while writing is swallowed; pushRecord still receives whatever bytes were
		// written.
		try {
			new SaveData().write(dos);// 存储最后一页
		} catch (Exception ex) {
		}
		recordStore.pushRecord(baos.toByteArray(), init);
		recordStore.close();
	}

}
