package com.zallador.is.wpm.repo.git.operations;

import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.repo.RepositoryOperation;

/**
 * Search operation on a repository.
 */
public class SearchOperation
  extends RepositoryOperation
{
  //TODO figure out what a good search expression looks like
  private String searchExpr = null;
  
  /**************************************************************************
   * Constructor
   * @param repo The repository IRepository
   * @param searchExpr The search expression
   **************************************************************************/
  public SearchOperation(final IRepository repo, String searchExpr)
  {
    // The searchExpr argument is not stored, so the field stays null and onExecute has nothing to
    // search with.
    super(repo, OperationType.SEARCH);
  }

  
  /**************************************************************************
   * @throws WpmException
   **************************************************************************/
  @Override
  protected void onExecute()
    throws WpmException
  {
    //TODO implement
  }
}
