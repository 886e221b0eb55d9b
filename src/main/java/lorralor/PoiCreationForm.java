/*
 * An abstract form for creating a point of interest. A subclass supplies submit, and buildFields
 * must run before OK is pressed because OK walks the fields vector. On OK, the fixed name,
 * validity and security items plus the category-specific fields are packed into one string and
 * submitted. If the device has the media API and photo capture is on, a camera screen then
 * attaches a photo to the newest waypoint.
 */
package lorralor;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public abstract class PoiCreationForm extends Form implements CommandListener
{
	public Command okCommand;
	public Command cancelCommand;
	public TextField nameField;
	public TextField validityField;
	public ChoiceGroup securityGroup;
	/**
	 * Holds only the category-specific items added by buildFields, in definition order, which
	 * fixes the order of the submitted values.
	 */
	public Vector fields;
	public PersistentData state = PersistentData.getInstance();	
	
	
	/**
	 * values holds one entry per category field, each ending in "|"; expirationDate is now plus
	 * the validity in days.
	 */
	public abstract void submit(String name,String values,
								Date expirationDate,boolean isPublic);
	
	public PoiCreationForm()
	{
		super("POI Creation");
		nameField=new TextField("Name:","",32,TextField.ANY);
		validityField=new TextField("Validity:(Days)","7",32,TextField.NUMERIC);
		securityGroup=new ChoiceGroup("Security", ChoiceGroup.EXCLUSIVE);
		securityGroup.append("Public",null);
		securityGroup.append("Private",null);
		securityGroup.setSelectedIndex(0,true);
		okCommand=new Command("OK",Command.SCREEN,1);
		cancelCommand=new Command("Cancel",Command.BACK,1);
		this.append(nameField);
		this.append(validityField);
		this.append(securityGroup);
		this.addCommand(okCommand);
		this.addCommand(cancelCommand);
		this.setCommandListener(this);
	}
	public void commandAction(Command command, Displayable displayable) 
	{
		if(command==okCommand)
		{
			// Defaults to one day when the field is empty or its text does not parse.
			int validity=1;
			if(validityField!=null)
			{
				if(!validityField.getString().equals(""))
				{
					try
					{
						validity=Integer.parseInt(validityField.getString());
					}
					catch(NumberFormatException e)
					{
						//only a sign typed: one day, as for an empty field
					}
				}
			}
			Date expirationDate=new Date();
			// The 1000L makes the day arithmetic long; for example, 7 days adds 604800000 ms.
			expirationDate.setTime(expirationDate.getTime()+(1000L*60*60*24*validity));
			// Builds one "|"-terminated entry per field: an empty text field gives "_" and a
			// choice gives its selected label. For example, "12|_|Red|".
			String values="";
			Enumeration enumeration=fields.elements();
			Object current=null;
			while(enumeration.hasMoreElements())
            {
				current=enumeration.nextElement();
				if(current instanceof TextField)
				{
					TextField field=(TextField)current;
					if(field.getString().length()>0)
					{
						values+=field.getString()+"|";
					}
					else
					{
						values+="_|";
					}
				}
				else if(current instanceof ChoiceGroup)
				{
					ChoiceGroup group=(ChoiceGroup)current;
					values+=group.getString(group.getSelectedIndex())+"|";
				}
			}
			boolean isPublic=false;
			if(securityGroup.getSelectedIndex()==0)
			{
				isPublic=true;
			}
			// The "*" prefix is added to every submitted name. Cancel skips submit entirely.
			submit("*"+nameField.getString(), values, expirationDate, isPublic);
		    if(DeviceProfile.hasMediaApi())
        	{
        		if(state.photoCapture)
        		{
	        		CameraCanvas camera=new CameraCanvas(4)
	        		{
	        			@Override
	        			public final void onImageCaptured(
	        					byte[] imageData,Image image) 
	        			{
	    					// Takes the last waypoint on the assumption that submit has just
	    					// appended it. The photo is cached in blurbLoader, written to disk
	    					// under the same path, and the point is flagged modified so
	    					// drawPoiLabel will show it.
	    					PointOfInterest poi=
	    						PoiCreationForm.this.state.getWaypoint(PoiCreationForm.this.state.getWaypointCount()-1);
        		        	String filename=poi.getImageFileName();
        		        	String path=
        		        		PoiCreationForm.this.state.saveFolder+filename;//file location    				        			
	    					MapPainter.blurbLoader.addBlurb(path, image);
	    		        	FileExporter fileExporter=new FileExporter(){};
	    		        	fileExporter.writeFile(imageData,path);
	    		        	poi.modified=true;
	        			}
	        		};
	        		ApplicationController.showScreen(camera);
        		}
        		else
        		ApplicationController.showScreen(4);
        	}
        	else
        	ApplicationController.showScreen(4);		
		}
		else if(command==cancelCommand)
		{
			ApplicationController.showScreen(4);
		}		
	}
	
	public final void buildFields(String category,String subcategory)
	{
		fields=new Vector();
		CategoryItem item=StaticLocation.mapData.findItem(category,subcategory);
    	// The definition alternates label and type: "label|type|label|type…". A type containing
    	// "int" wins over "text" and "enum(", and any other type adds no field.
    	String []contents=Formatter.split(item.definition, "|");
    	for(int i=0;i<contents.length;i+=2)
    	{
   			if(contents[i+1].indexOf("int")!=-1)
   			{
   				TextField field=new TextField(contents[i],"",32,TextField.NUMERIC);
   				fields.addElement(field);
   				this.append(field);
   			}
   			else if(contents[i+1].indexOf("text")!=-1)
   			{
   				TextField field=new TextField(contents[i],"",32,TextField.SENSITIVE);
   				fields.addElement(field);
   				this.append(field);
   			}
   			else if(contents[i+1].indexOf("enum(")!=-1)
   			{
   				// Strips "enum(" and the closing ")" and splits on commas, then drops each
   				// choice's first and last character. For example, "enum('a','b')" gives a and b.
   				contents[i+1]=contents[i+1].substring(5, contents[i+1].length()-1);
   				String []choices=Formatter.split(contents[i+1], ",");
   				for(int j=0;j<choices.length;j++)
   				{
   					choices[j]=choices[j].substring(1,choices[j].length()-1);
   				}
   				ChoiceGroup group=new ChoiceGroup(contents[i],ChoiceGroup.EXCLUSIVE,choices,null);
   				fields.addElement(group);
    			this.append(group);
   			}
    	}		
	}
}
