/*
 * Returns, without running it, the SQL for the product items of one job's equipment, each with its
 * description looked up from Products. Callers bind JobNumber then EquipNumber, in that order.
 */
package com.evtator.oncall.database;

public class ProductStore 
{	
	public static String getSystemEqupProductCheckListSQL()
	{
		String sql = "SELECT SystemEquipProdItems._id, "
				   + " SystemEquipProdItems.ProductCode, "
				   + " SystemEquipProdItems.SerialNo, "
				   + " SystemEquipProdItems.WarrantyDate, "
				   + " SystemEquipProdItems.ItemNo, "
				   + "  (SELECT Description FROM Products WHERE Products.ProductCode = SystemEquipProdItems.ProductCode) AS Description "
				   + " FROM  SystemEquipProdItems "
				   + " WHERE  JobNumber = ? "
				   + " AND  EquipNumber = ?";
		
		return sql;
	}

}
