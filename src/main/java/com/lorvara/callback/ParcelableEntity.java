/*
 * Turns a JsonModel subclass into a Parcelable by reflection over its JsonKey-annotated fields.
 * writeToParcel calls writeFields on the runtime class, which first recurses into superclasses
 * that are ParcelableEntity and then writes that class's own annotated fields in declaration
 * order. readFields walks the same way, superclass first, so values come back in the order they
 * were written. A subclass supplies its Creator through getCreator.
 */
package com.lorvara.callback;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class ParcelableEntity extends JsonModel implements Parcelable
{
	public abstract Creator<? extends ParcelableEntity> getCreator();
	
	@Override
	public int describeContents() 
	{
		// No field here is written as a file descriptor, so no special contents are reported.
		return 0;
	}
	
	protected void readFields(Parcel parcel)
	{
		readFields(getClass(), parcel);
	}
		
	/**
	 * 从类clazz的Parcel对象parcel中读取字段
	 */
	protected void readFields(Class<?> clazz, Parcel parcel)
	{
		// Both arguments are needed; with either null nothing is read.
		if (clazz == null || parcel == null)
			return;
		
		Class<?> superClass = clazz.getSuperclass();
		// Fields are read only for a class whose superclass is itself a JsonModel type.
		if (superClass != null && JsonModel.class.isAssignableFrom(superClass))
		{
			try
			{
				// Superclass fields come first, matching writeFields, which writes them before the
				// subclass's own.
				if (ParcelableEntity.class.isAssignableFrom(superClass))
				{
					readFields(superClass, parcel);
				}
			}
			catch (Exception e)
			{
				
			}
			
			for (Field field: clazz.getDeclaredFields())
			{
				try
				{
					// Only annotated fields are read, and each branch below must stay in step with
					// its twin in writeFields or later fields read the wrong bytes.
					if (field.isAnnotationPresent(JsonKey.class))
					{
						Class<?> fieldType = field.getType();
						
						field.setAccessible(true);
						
						if (fieldType.equals(int.class) || fieldType.equals(Integer.class))
						{
							field.set(this, parcel.readInt());
						}
						else if (fieldType.equals(long.class) || fieldType.equals(Long.class))
						{
							field.set(this, parcel.readLong());
						}
						else if (fieldType.equals(double.class) || fieldType.equals(Double.class))
						{
							field.set(this, parcel.readDouble());
						}
						else if (fieldType.equals(boolean.class) || fieldType.equals(Boolean.class))
						{
							// Booleans travel as an int, 1 meaning true, as writeFields stores
							// them.
							field.set(this, parcel.readInt() == 1);
						}
						else if (fieldType.equals(String.class))
						{
							field.set(this, parcel.readString());
						}
						else if (fieldType.equals(ArrayList.class))
						{
							String typeString = field.getGenericType().toString();
							// The element class name is cut from the generic signature text:
							// "java.util.ArrayList<java.lang.String>" gives "java.lang.String". A
							// type variable named T has no class to load, so this class's loader is used.
							String typeName = typeString.substring(typeString.indexOf('<') + 1, typeString.indexOf('>'));
							ClassLoader loader = getClass().getClassLoader();
							
							if (!typeName.equals("T"))
							{
								try
								{
									loader = Class.forName(typeName).getClassLoader();
								}
								catch (Exception e)
								{
									// If the element class cannot be loaded, this class's loader
									// is used.
									e.printStackTrace();
								}
							}
							field.set(this, parcel.readArrayList(loader));
						}
						else if (Parcelable.class.isAssignableFrom(fieldType))
						{
							// The field's declared type supplies the class loader for the
							// parcelable value.
							field.set(this, parcel.readParcelable(fieldType.getClassLoader()));
						}
					}
				}
				catch (IllegalAccessException e) 
				{
					e.printStackTrace();
				} 
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					// A field that fails is logged and reading goes on with the next field.
					e.printStackTrace();
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void writeFields(Class<?> clazz, Parcel parcel, int flags)
	{
		if (clazz == null || parcel == null)
			return;
		
		Class<?> superClass = clazz.getSuperclass();
		if (superClass != null)
		{
			try
			{
				// asSubclass throws when the superclass is not a ParcelableEntity, which skips the
				// recursion and stops the walk up the class chain.
				superClass.asSubclass(ParcelableEntity.class);
				writeFields(superClass, parcel, flags);
			}
			catch (Exception e)
			{
				
			}
			
			for (Field field: clazz.getDeclaredFields())
			{
				try
				{
					if (field.isAnnotationPresent(JsonKey.class))
					{
						Class<?> fieldType = field.getType();
						
						field.setAccessible(true);
						
						// Field types not listed below are not written, and readFields skips the
						// same types, so both sides stay aligned.
						if (fieldType.equals(int.class) || fieldType.equals(Integer.class))
						{
							parcel.writeInt((Integer)field.get(this));
						}
						else if (fieldType.equals(long.class) || fieldType.equals(Long.class))
						{
							parcel.writeLong((Long)field.get(this));
						}
						else if (fieldType.equals(double.class) || fieldType.equals(Double.class))
						{
							parcel.writeDouble((Double)field.get(this));
						}
						else if (fieldType.equals(boolean.class) || fieldType.equals(Boolean.class))
						{
							// Written as 1 or 0 so readFields can rebuild it with readInt.
							parcel.writeInt((Boolean)field.get(this) ? 1 : 0);
						}
						else if (fieldType.equals(String.class))
						{
							parcel.writeString((String)field.get(this));
						}
						else if (fieldType.equals(ArrayList.class))
						{
							parcel.writeList((ArrayList<?>)field.get(this));
						}
						else if (Parcelable.class.isAssignableFrom(fieldType))
						{
							parcel.writeParcelable((Parcelable)field.get(this), flags);
						}
					}
				}
				catch (IllegalAccessException e) 
				{
					e.printStackTrace();
				} 
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) 
	{
		// The runtime class starts the walk, so subclass fields are included.
		writeFields(getClass(), parcel, flags);
	}
}
