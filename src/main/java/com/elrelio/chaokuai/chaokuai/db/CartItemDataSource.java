/*
 * Stores cart rows (_id, code, at, cnt) in the SQLite table cart_items and turns each cursor row
 * into a CartItem through cursorToCartItem. Callers build it with a Context and call open() before
 * any query or write, because every data method uses the database field that open() sets. They
 * call close() when done. Rows are matched either by _id or by code, and a code match touches
 * every row with that code.
 */
package com.elrelio.chaokuai.chaokuai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItem;

import java.util.ArrayList;
import java.util.List;

public class CartItemDataSource {

  // Database fields
  private SQLiteDatabase database;
  private DatabaseHelper dbHelper;
  /**
   * cursorToCartItem reads columns by position 0 to 3, so this projection must keep this order.
   */
  private String[] allColumns = { "_id",
      "code", "at", "cnt"};

  public CartItemDataSource(Context context) {
    dbHelper = new DatabaseHelper(context);
  }

  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }

  public void close() {
      dbHelper.close();
  }

  /**
   * Writes getCnt()+by into the row with this _id, so cnt 2 and by 3 stores 5. Only the row
   * changes: the given object's count field is not written, and the same object is returned.
   */
  public CartItem increaseCartItemCnt(CartItem cartItem, int by){
      ContentValues values = new ContentValues();
      values.put("cnt", cartItem.getCnt()+by);
      database.update("cart_items",values, "_id = "+cartItem.getId(),null);
      return cartItem;
  }

  /**
   * Sets cnt on every row whose code matches, with code passed as a bound argument; if no row
   * matches, nothing changes.
   */
  public void changeCartItemCnt(String code, int newval) {
    ContentValues values = new ContentValues();
    values.put("cnt", newval);
    database.update("cart_items",values, "code = ?",new String[]{code});

  }
  public CartItem createCartItem(String code, long at, int cnt) {
    ContentValues values = new ContentValues();
    values.put("code", code);
    values.put("at",at);
    values.put("cnt", cnt);

    // insert returns the new row id, or -1 if the row could not be added; reading the row back
    // gives the caller an item that carries its generated id.
    long insertId = database.insert("cart_items", null,
        values);
    Cursor cursor = database.query("cart_items",
        allColumns, "_id = " + insertId, null,
        null, null, null);
    cursor.moveToFirst();
    CartItem newCartItem = cursorToCartItem(cursor);
    cursor.close();
    return newCartItem;
  }

  public void deleteCartItemById(long id) {
      System.out.println("CartItem deleted with id: " + id);
      database.delete("cart_items", "_id"
              + " = " + id, null);
  }

  public void deleteAll(){
      database.delete("cart_items", null
              , null);
  }
    public void deleteCartItemByCode(String code) {
        System.out.println("CartItem deleted with code: " + code);
        database.delete("cart_items", "code"
                + " = ?", new String[]{code});
    }

    /**
     * Returns the first row with this code, or null when none matches. The null projection returns
     * every table column in table order, and cursorToCartItem reads those by position.
     */
    public CartItem findByCode(String code){
        Cursor cursor = database.query("cart_items",
                null, "code" + "=?", new String[]{code},
                null, null, null);
        CartItem cartItem = null;
        if(cursor!=null && cursor.moveToFirst()){
            cartItem = cursorToCartItem(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        return cartItem;
    }

  public List<CartItem> getAllCartItems() {
    List<CartItem> cartItems = new ArrayList<CartItem>();

    // Sorted by at descending, so the largest at comes first. An empty table gives an empty list,
    // because isAfterLast is already true after moveToFirst.
    Cursor cursor = database.query("cart_items", allColumns,
        null, null, null, null, "at DESC");

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
        CartItem cartItem = cursorToCartItem(cursor);
        cartItems.add(cartItem);
      cursor.moveToNext();
    }
    // Make sure to close the cursor
    cursor.close();
    return cartItems;
  }

  private CartItem cursorToCartItem(Cursor cursor) {
      CartItem cartItem = new CartItem();
      cartItem.setId(cursor.getLong(0));
      cartItem.setCode(cursor.getString(1));
      cartItem.setAt(cursor.getLong(2));
      cartItem.setCnt(cursor.getInt(3));
    return cartItem;
  }
}
