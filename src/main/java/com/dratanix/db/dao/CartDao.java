/*
 * Data-access object for the cart table; each instance creates its own DBHelper on the given
 * context.
 */
package com.dratanix.db.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.dratanix.db.DBHelper;
import com.dratanix.db.model.Cart;

public class CartDao extends AbDBDaoImpl<Cart>{

		public CartDao(Context context) {
			super(new DBHelper(context), Cart.class);
		}
		
}
