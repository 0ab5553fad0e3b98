package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.List;
import java.util.ListIterator;

import org.dom4j.Element;

public class AWDQualityRecords extends awdTaskBase
{
	protected static final String PROCESS_NODE_NAME = "qualityReview";
	protected static final String ERROR_GROUP_NAME = "processorErrors";
	protected static final String ERROR_NODE_NAME = "processorError";
	protected static final String ADD_NODE_NAME = "qualityEvent";
	protected static final String DELETE_NODE_NAME = "qualityDelete";
	protected static final String ADD_QUALITY_RECORDS_VIEW_NAME = "ViewACBL0034";
	protected static final String NODES_TO_PROCESS_XPATH = ".//transaction[@update] | .//case[@update]";
	protected final String CLASS_NAME_LOGGING = this.getTaskName();

	private static final awdMessageFormat INVALIDQUALITYREQUEST = new awdMessageFormat("INVALIDQUALITYREQUEST", "The request must contain either a qualityEvent or a qualityDelete node.");
	private static final awdMessageFormat INVALIDDELETEREQUEST = new awdMessageFormat("INVALIDDELETEREQUEST", stdFields.ReviewDateTime.getName()+" not present in delete request");
	
	/**
	 * Each transaction or case marked with an update attribute is sent on its own, and the
	 * attribute is removed after a successful send, so a failure leaves the remaining nodes still
	 * marked.
	 */
	protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError
	{
		Element dataElement = data.getElement();
		List elementsToProcess = dataElement.selectNodes(NODES_TO_PROCESS_XPATH);
		ListIterator elementsIterator = elementsToProcess.listIterator();
		
		while(elementsIterator.hasNext())
		{
			wbDataset datasetToProcess = new wbDataset((Element)elementsIterator.next());
			wbDataset viewRequest = createViewRequestDataset(datasetToProcess);
			ViewHelpers.sendView(ADD_QUALITY_RECORDS_VIEW_NAME, connection, viewRequest, viewRequest, CLASS_NAME_LOGGING, trace);
			datasetToProcess.removeAttribute("update");
		}
		return 0;		
	}

	/**
	 * This method takes the input xml document and adds the corresponding parts to a final
	 * dataset (returnDataset).  This final dataset will be returned and will be
	 * ready to submit to the view ViewACBL0034 to add the quality records.
	 * 
	 * @param source dataset of a transaction or case node from the input xml for processing
	 * @return Correctly formatted dataset for addQualityRecords view
	 */
	protected wbDataset createViewRequestDataset(wbDataset source) throws awdError
	{
		wbDataset returnDataset = new wbDataset("viewRequest");
		wbDataset qualityReview = returnDataset.newChild(PROCESS_NODE_NAME);
		Element sourceElement = source.getElement();
		String key = source.getID();
		
		List eventsList = sourceElement.selectNodes(".//qualityEvent| .//qualityDelete");
		if(eventsList.size() > 0)
		{
			ListIterator iterator = eventsList.listIterator();
			while(iterator.hasNext())
			{
				Element processingElement = (Element)iterator.next();
				// The object key is added to the source element itself, before it is copied, so
				// the input document is changed as well.
				processingElement.addElement(stdFields.ObjectKey.getName()).setText(key);
				
				if(processingElement.getName().equalsIgnoreCase(ADD_NODE_NAME))
				{
					//record an add to quality record
					qualityReview.getElement().add(processingElement.createCopy());
				}
				else
				{				
					// Record a delete from quality record
					processingElement.setName(ADD_NODE_NAME);

					//validate that the node has the required fields and then create a copy for addition
					if(processingElement.element(stdFields.ReviewDateTime.getName()) != null)
					{
						qualityReview.getElement().add(processingElement.createCopy());
					}
					else
					{
						awdError ae = new awdError(INVALIDDELETEREQUEST);
						throw ae;
					}
				}
			}
			
			checkForFails(qualityReview.getElement());
		}
		else
		{
			awdError ae = new awdError(INVALIDQUALITYREQUEST);
			throw ae;
		}
		
		return returnDataset;
		
	}
	
	/**
	 * Each event holding processorErrors is replaced by one copy per processorError, each copy
	 * holding a single error; an event with an empty error group is dropped.
	 */
	private void checkForFails(Element qualityReview)
	{
		List failList = qualityReview.selectNodes(".//"+ERROR_GROUP_NAME);
		ListIterator iterator = failList.listIterator();
		
		while(iterator.hasNext())
		{
			Element processorErrors = (Element)iterator.next();
			Element qualityEvent = processorErrors.getParent();
			
			// Detaching before copying keeps the error group out of the copies.
			processorErrors.detach();
			qualityEvent.detach();
			
			List errors = processorErrors.selectNodes(".//"+ERROR_NODE_NAME);
			ListIterator errorIterator = errors.listIterator();
			
			while(errorIterator.hasNext())
			{
				Element copy = qualityEvent.createCopy();
				Element error = (Element)errorIterator.next();

				copy.appendContent(error);
				qualityReview.add(copy);
			}
		}
	}
	
}
