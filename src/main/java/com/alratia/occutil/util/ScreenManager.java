/*
 * Sizes and places AWT windows on a chosen screen device: centring, filling the whole screen,
 * filling the screen minus its insets, or switching to full-screen mode. It also lists the
 * attached screens and picks a non-default one. Each two-argument method does nothing when given a
 * null device. The one-argument overloads look up a device and delegate to them.
 */
package com.alratia.occutil.util;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

public class ScreenManager {
	public static void setWinMid(GraphicsDevice gd , Window win){
		// A null device, such as the null returned by getExpendScreen with one screen, leaves the
		// window untouched.
		if(gd != null){
	  		Rectangle r = gd.getDefaultConfiguration().getBounds();
	  		
	  		// Each dimension is clamped to the screen's, so a window larger than the screen
	  		// shrinks to fit before it is centred.
	  		int win_height;
	  		if(r.getHeight()<win.getHeight())
	  			win_height = (int)r.getHeight();
	  		else
	  			win_height = win.getHeight();
	  		int win_width;
	  		if(r.getWidth()<win.getWidth())
	  			win_width = (int)r.getWidth();
	  		else
	  			win_width = win.getWidth();
	  		win.setSize(win_width, win_height);

	  		// Offsets come from the screen origin, so this also works on secondary screens.
	  		// Example: a screen at x=1920 with width 1920 and a window 800 wide gives
	  		// 1920+(1920-800)/2 = 2480.
	  		int x1 = (int)(r.getX()+(r.getWidth() - win.getWidth())/2);
	  		int y1 = (int)(r.getY()+(r.getHeight() - win.getHeight())/2);
	  		
	  		win.setLocation(x1, y1);
	  		
		}		
	}

	/**
	 * Centres on the device the window currently belongs to, not the default screen.
	 */
	public static void setWinMid(Window win){
		GraphicsDevice device = win.getGraphicsConfiguration().getDevice();
		setWinMid(device,win);
	}
	
	/**
	 * Covers the device's full bounds, including any taskbar area. No full-screen mode is used.
	 */
	public static void setWinMax(GraphicsDevice gd , Window win){
		if(gd != null){
			GraphicsConfiguration  guiConf= gd.getDefaultConfiguration();
			win.setBounds((int)guiConf.getBounds().getX() , (int)guiConf.getBounds().getY() ,
					(int)guiConf.getBounds().getWidth() , (int)guiConf.getBounds().getHeight());
		}
	}
	
	/**
	 * Always targets the default screen, whatever screen the window is on.
	 */
	public static void setWinMax(Window win){
		GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		setWinMax(device,win);
	}
	/**
	 * Shrinks the full bounds by the toolkit's screen insets on all four sides. Example: a
	 * 1920x1080 screen with a bottom inset of 40 gives 1920x1040 at the screen origin.
	 */
	public static void setWinMaxWithTaskbar(GraphicsDevice gd , Window win){
		if(gd != null){
			GraphicsConfiguration  guiConf= gd.getDefaultConfiguration();
			Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(guiConf);
			int taskHeight = screenInsets.bottom;
			// Prints only the bottom inset to standard output, and only when a device is given.
			System.out.println(taskHeight);
			win.setBounds((int)guiConf.getBounds().getX() + screenInsets.left ,
					(int)guiConf.getBounds().getY() + screenInsets.top ,
					(int)guiConf.getBounds().getWidth() - screenInsets.left - screenInsets.right,
					(int)guiConf.getBounds().getHeight() - screenInsets.top - screenInsets.bottom);
		}
	}
	public static void setWinMaxWithTaskbar(Window win){
		GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		setWinMaxWithTaskbar(device,win);
	}
	
	
	/**
	 * Copies the environment's device array into a new mutable list in the same order.
	 */
	public static List<GraphicsDevice> getGraphicsDevice(){
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        List<GraphicsDevice>  list = new ArrayList<GraphicsDevice>();
        GraphicsDevice[] graphicsDevices = graphicsEnvironment.getScreenDevices();
        for(int i = 0 ; i < graphicsDevices.length ; i++){
        	list.add(graphicsDevices[i]);
        }
	        
		return list;
	}
	
	/**
	 * Returns the first device that is not the default screen, or null when no other screen is
	 * attached. Devices are compared by reference.
	 */
	public static GraphicsDevice getExpendScreen(){
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    GraphicsDevice gd = graphicsEnvironment.getDefaultScreenDevice();
        List<GraphicsDevice>  list = getGraphicsDevice();
        for(Iterator<GraphicsDevice> iterator =list.iterator() ; iterator.hasNext() ; ){
        	GraphicsDevice s = iterator.next();
        	if(s != gd)
        		return s;
        }		
        return null;
	}
	
	/**
	 * Puts the device into full-screen mode with the frame. Any exception is printed and
	 * swallowed, so the caller gets no failure signal.
	 */
	public static void showOnScreen(GraphicsDevice screen, JFrame frame) {   
	    try {   
	        screen.setFullScreenWindow(frame);   
	    } catch(Exception e) {   
	        e.printStackTrace();   
	    }   
	}   
	
	
	
}
