/*
 * Chooses which channel query to run on the activity for a category id, where "-1" selects
 * favourites.
 */
package com.cytarel.ttgstreamzbox.activity

suspend fun MultiScreenIJKActivity.loadChannelsFromDbAction(catID: String?) {
    try {
        // Null or empty ids still reach getAllChannelsFromDB, which receives that id unchanged.
        if(catID.isNullOrEmpty()) {
            getAllChannelsFromDB(categoryId = catID)
        }
        else{
            if(catID == "-1"){
                getFavouriteChannels()
            }
            else{
                getAllChannelsFromDB(categoryId = catID)
            }
        }
    }
    catch (ex: java.lang.Exception){
        // failures while loading are ignored
    }
}
