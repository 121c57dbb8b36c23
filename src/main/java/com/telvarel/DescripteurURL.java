package com.telvarel;

class DescripteurURL {
    String url;
    int dx;
    int dy; // decalage de repere pour les tuiles
    boolean yx;  // ordre y / x dans l'url

    /**
     * rowcol is stored as yx. True means the tile row comes before the column in the URL.
     */
    DescripteurURL(String url, int dx, int dy, boolean rowcol){
        this.url = url;
        this.dx = dx;
        this.dy = dy;
        this.yx = rowcol;
    }


    void affiche(Logger logger){
        logger.debug("-- url : " + String.format("url:%s, offset(%d,%d); yx;%b\n", this.url, dx, dy, yx) );
    }


}
