/*
 * Request body with market, promotion special and group identifiers plus page and pageSize for
 * paging; any primitive left unset stays 0.
 */
package com.elrelio.chaokuai.chaokuai.request.supermarket;

import com.google.api.client.util.Key;

public class SuperMarketPromotionQuery {

    public SuperMarketPromotionQuery(){

    }

    @Key
    public long marketId;

    @Key
    public long promotionSpecialId;

    @Key
    public int groupNo;

    @Key
    public int page;

    @Key
    public int pageSize;
}
