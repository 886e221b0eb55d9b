/*
 * Once a category and subcategory are picked, shows a POI creation form whose submit passes the
 * entered fields and both categories to the owning map's savePoi.
 */
package lorralor;

import java.util.Date;

/**
 * Provides the "before" and "after" handling for capturing new POIs
 */
public final class PoiCaptureTask extends CategoryPicker
{
    private final MapCanvas owner;

    public PoiCaptureTask(MapCanvas aOwner, int mode, int returnScreenId)
    {
        super(mode, returnScreenId);
        owner = aOwner;
    }

    public final void selectSubCategory(final String category, final String subcategory)
    {
        // The anonymous form captures category and subcategory, so each submit saves under the
        // choice that opened it.
        PoiCreationForm saveForm = new PoiCreationForm()
        {
            public final void submit(String name, String description, Date expirationDate, boolean isPublic)
            {
                owner.savePoi(name, description, expirationDate, isPublic, category, subcategory);
            }
        };
        saveForm.buildFields(category, subcategory);
        ApplicationController.showScreen(saveForm);
    }
}
