package lorralor;

final public class PlaceMark {
	public double latitude;
	public double longitude;
	public int order;
	/**
	 * Whether this placemark is selected.
	 */
	public boolean selected;
	
	private String name = "";
	/**
	 * Retrieves the name for this placemark
	 * @return placemark's name
	 */
	public final String getName() {
		if(name == null) {
			return "";
		}
		return name;
	}
	/**
	 * Sets name for this placemark
	 * @param name placemark's name
	 */
	public final void setName(String name) {
		if(name == null) {
			this.name = "";
			return;
		}
		this.name = name;
	}
	private String description = "";
	/**
	 * Retrieves the description for this placemark
	 * @return placemark's description
	 */
	public final String getDescription() {
		if(description == null) {
			return "";
		}
		return description;
	}
	/**
	 * Sets the description for this placemark
	 * @param description placemark's description
	 */
	public final void setDescription(String description) {
		if(description == null) {
			this.description = "";
			return;
		}
		this.description = description;
	}
	
}
